package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.aaa.authenticate.api.IAuthenticationProvider;

/**
 * A simple {@link IAuthenticationProvider} holding the current
 * {@link IAuthentication} per thread.
 * <p>
 * The identity will not propagate to other threads. This also prevents the use
 * of thread pools e.g.
 * 
 * 
 */
public class ThreadLocalAuthenticationProvider implements IAuthenticationProvider {

	/**
	 * Starts as null, so a thread that never set an authentication reads null.
	 */
	final private static ThreadLocal<IAuthentication> VALUE = ThreadLocal.withInitial(() -> null);

	/**
	 *
	 * @see de.obvara.aaa.authenticate.api.IAuthenticationProvider#getAuthentication()
	 */
	@Override
	public IAuthentication getAuthentication() {
		return VALUE.get();
	}

	/**
	 *
	 * @see de.obvara.aaa.authenticate.api.IAuthenticationProvider#setAuthentication(de.obvara.aaa.authenticate.api.IAuthentication)
	 */
	@Override
	public void setAuthentication(IAuthentication state) {
		// Null removes the thread's entry instead of storing null, so no value lingers on a reused
		// thread.
		if (state == null) {
			VALUE.remove();
		} else {
			VALUE.set(state);
		}
	}

}
