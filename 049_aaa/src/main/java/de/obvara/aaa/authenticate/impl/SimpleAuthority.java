package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthority;

/**
 * A simple, minimal {@link IAuthority}.
 * 
 * 
 */
public class SimpleAuthority implements IAuthority {

	/**
	 * The id is kept as given; null is not rejected here.
	 */
	private final String id;

	/**
	 * Create a new instance
	 * 
	 * @param id
	 */
	public SimpleAuthority(String id) {
		super();
		this.id = id;
	}

	/**
	 * @return The id of this {@link IAuthority}.
	 * 
	 */
	@Override
	public String getId() {
		// Compared by AclAuthorization against the authority strings of entries.
		return this.id;
	}

}
