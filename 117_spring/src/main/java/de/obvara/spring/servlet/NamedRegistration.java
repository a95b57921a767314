package de.obvara.spring.servlet;

/**
 * A {@link Registration} under a name, as filters and servlets are registered to a web context;
 * {@link Mapping}s refer to the registration by this name.
 */
public abstract class NamedRegistration extends Registration {

	/**
	 * Must be unique among the registrations of its kind in the web context.
	 */
	private String name;

	/**
	 * Null until set; nothing here checks that the name is unique.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
