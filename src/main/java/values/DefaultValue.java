/*
 * A class with only an empty public no-argument constructor.
 */
package values;

public class DefaultValue {
    public DefaultValue() {
    }
}
