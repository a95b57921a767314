package de.obvara.service.jetty.common;

/**
 * A user allowed to authenticate at the Jetty service container (basic authentication).
 */
public class User {

	private String name;

	private String password;

	public User() {
		super();
	}

	public User(String name, String password) {
		super();
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// Only the name is shown, so printing a user never includes its password.
		return String.valueOf(name);
	}

}
