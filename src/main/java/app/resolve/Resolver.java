/*
 * Declares a one-method contract that maps a Request to any result object.
 */
package app.resolve;

import request.Request;

public interface Resolver {
	/**
	 * As the sole abstract method, a lambda can implement it.
	 */
	Object resolve(Request request);
}
