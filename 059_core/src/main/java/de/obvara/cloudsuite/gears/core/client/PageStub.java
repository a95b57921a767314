package de.obvara.cloudsuite.gears.core.client;

/**
 * A stub bound to a page of the service, identified by its root url (may be null).
 */
public abstract class PageStub extends CommonStub {

	/**
	 * May be null; set once at construction.
	 */
	private final String rootUrl;

	protected PageStub(Protocol protocol, String rootUrl) {
		super(protocol);
		this.rootUrl = rootUrl;
	}

	public String getRootUrl() {
		return rootUrl;
	}

}
