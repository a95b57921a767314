/*
 * Mutable holder of an ILocator that exposes the document's name and length for serialization.
 */
package de.obvara.security.validation.serialization;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A simple representation of a signed document.
 */
public class DtoDocument {

	private ILocator locator;

	public DtoDocument() {
		super();
	}

	public DtoDocument(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Returns -1 when the locator cannot report its length because of an IOException.
	 */
	public long getLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getName() {
		return locator.getName();
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
