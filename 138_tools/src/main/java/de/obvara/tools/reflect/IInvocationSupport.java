package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * An object whose methods can be called by name with named arguments.
 */
public interface IInvocationSupport {

	/**
	 * Call the method <code>name</code> with <code>args</code>.
	 */
	public Object invoke(String name, IArgs args) throws MethodException;
}
