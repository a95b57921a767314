package de.obvara.cloudsuite.gears.authenticate.common;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds the authentication context of the current thread while a request is served.
 * <p>
 * {@link #enter(IAuthenticationContext)} and {@link #leave()} come in pairs; a nested enter hides
 * the outer context until its leave.
 */
public class AuthenticationContextProvider {

	/**
	 * One stack per thread; the ThreadLocal is removed once its stack empties.
	 */
	private static final ThreadLocal<Deque<IAuthenticationContext>> CONTEXTS = new ThreadLocal<>();

	/**
	 * Bind <em>context</em> to the current thread.
	 */
	public static void enter(IAuthenticationContext context) {
		Deque<IAuthenticationContext> contexts = CONTEXTS.get();
		if (contexts == null) {
			contexts = new ArrayDeque<>();
			CONTEXTS.set(contexts);
		}
		// ArrayDeque rejects null, so entering a null context throws NullPointerException.
		contexts.push(context);
	}

	/**
	 * The context last entered on the current thread, null if none is bound.
	 */
	public static IAuthenticationContext getAuthenticationContext() {
		Deque<IAuthenticationContext> contexts = CONTEXTS.get();
		return contexts == null ? null : contexts.peek();
	}

	/**
	 * Unbind the context last entered on the current thread.
	 */
	public static void leave() {
		Deque<IAuthenticationContext> contexts = CONTEXTS.get();
		if (contexts == null) {
			// A leave without a matching enter does nothing.
			return;
		}
		contexts.poll();
		if (contexts.isEmpty()) {
			// Removing the ThreadLocal keeps pooled threads from carrying an empty deque into
			// later requests.
			CONTEXTS.remove();
		}
	}

	private AuthenticationContextProvider() {
	}

}
