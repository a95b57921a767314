package de.obvara.tools.authenticate;

/**
 * Asks for a {@link UserPasswordCredential}; the user may be known already.
 */
public class UserPasswordCredentialSpec implements ICredentialSpec {

	/**
	 * Null means the user is to choose, as after the no-argument constructor.
	 */
	private String user;

	public UserPasswordCredentialSpec() {
		super();
	}

	public UserPasswordCredentialSpec(String user) {
		super();
		this.user = user;
	}

	/**
	 * The user the credential is for, null if the user is to choose.
	 */
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
