package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * An {@link IInvocationSupport} object that tells whether a method can be called now.
 */
public interface IInvocationSupportAccessibility {

	/**
	 * <code>true</code> if the method <code>name</code> may be called with <code>args</code>.
	 */
	public boolean isInvokeEnabled(String name, IArgs args) throws MethodException;
}
