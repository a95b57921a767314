/*
 * Holds the URL and locator of a default trusted list; TrustedListDefaultEntry takes its URL and
 * data location from it.
 */
package de.obvara.security.tl.manager;

import de.obvara.tools.locator.ILocator;

/**
 * A definition for a trusted list to be imported by default.
 * 
 */
public class TrustedListReference {
	private String url;

	private ILocator locator;

	public TrustedListReference() {
		super();
	}

	public TrustedListReference(String url, ILocator locator) {
		super();
		this.url = url;
		this.locator = locator;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getUrl() {
		return url;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
