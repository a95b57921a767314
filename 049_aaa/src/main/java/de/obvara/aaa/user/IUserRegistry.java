package de.obvara.aaa.user;

/**
 * Looks up users by id.
 */
public interface IUserRegistry {

	/**
	 * The user registered under <em>id</em>.
	 */
	public IUser lookupUser(String id);

}
