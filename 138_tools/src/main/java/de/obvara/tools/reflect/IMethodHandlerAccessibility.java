package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * A method handler that tells whether it can be called now.
 */
public interface IMethodHandlerAccessibility {

	/**
	 * <code>true</code> if the method may be called on <code>receiver</code> with
	 * <code>args</code>.
	 */
	public boolean isInvokeEnabled(Object receiver, IArgs args) throws MethodException;
}
