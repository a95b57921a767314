package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * A method as an object: code that is called on a receiver with named arguments.
 */
public interface IMethodHandler {

	/**
	 * Call the method on <code>receiver</code> with <code>args</code>.
	 */
	public Object invoke(Object receiver, IArgs args) throws MethodException;
}
