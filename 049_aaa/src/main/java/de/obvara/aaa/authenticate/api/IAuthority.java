package de.obvara.aaa.authenticate.api;

/**
 * A right or role granted to an authenticated identity, named by its id (e.g. "admin").
 */
public interface IAuthority {

	/**
	 * @return The id of this authority.
	 */
	public String getId();

}
