/*
 * An empty marker interface; implementing it adds no methods.
 */
package request;

public interface Request {
}
