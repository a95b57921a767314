package de.obvara.aaa.user;

/**
 * A user known to an {@link IUserRegistry}.
 */
public interface IUser {

	/**
	 * The id the user is registered under.
	 */
	public String getId();

}
