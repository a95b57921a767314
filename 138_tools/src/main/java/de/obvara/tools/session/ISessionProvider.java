package de.obvara.tools.session;

/**
 * Provides the current session.
 */
public interface ISessionProvider {

	/**
	 * The current session, <code>null</code> if there is none.
	 */
	public ISession getSession();

}
