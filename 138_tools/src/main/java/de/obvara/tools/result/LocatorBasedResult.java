package de.obvara.tools.result;

import de.obvara.tools.locator.ILocator;

/**
 * A stream result read from a locator.
 */
@SuppressWarnings("rawtypes")
public class LocatorBasedResult implements IStreamResult {

	private final String contentType;

	private final ILocator locator;

	/**
	 * Both values are kept as given, and null is not checked here.
	 */
	public LocatorBasedResult(String contentType, ILocator locator) {
		super();
		this.contentType = contentType;
		this.locator = locator;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
