/*
 * Exposes one shared DefaultValue instance as an interface constant.
 */
package app.resolve;

import values.DefaultValue;

public interface Defaults {
    /**
     * Implicitly public static final, so every user gets this same object.
     */
    DefaultValue defaultInstance = new DefaultValue();
}
