package de.obvara.tools.session;

import de.obvara.tools.component.SingletonProvider;

/**
 * Static access to the {@link ISessionProvider} of the process. The default provider gives the
 * session attached to the current thread with {@link #attach(ISession)}.
 */
@SingletonProvider
public class SessionProvider implements ISessionProvider {

	/**
	 * Replaced by set(); the default provider reads the session bound to the calling thread.
	 */
	private static ISessionProvider Active = new SessionProvider();

	private static final ThreadLocal<ISession> Current = new ThreadLocal<>();

	/**
	 * Make <code>session</code> the session of the current thread.
	 */
	public static void attach(ISession session) {
		// The session stays bound to a pooled thread until detach() is called.
		Current.set(session);
	}

	/**
	 * Remove the session of the current thread.
	 */
	public static void detach() {
		Current.remove();
	}

	public static ISessionProvider get() {
		return Active;
	}

	/**
	 * Replace the active provider; <code>null</code> restores the default.
	 */
	public static void set(ISessionProvider provider) {
		Active = provider == null ? new SessionProvider() : provider;
	}

	@Override
	public ISession getSession() {
		return Current.get();
	}

}
