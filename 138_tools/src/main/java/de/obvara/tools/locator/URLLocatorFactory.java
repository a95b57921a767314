package de.obvara.tools.locator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates {@link URLLocator} instances for URLs.
 */
public class URLLocatorFactory extends CommonLocatorFactory {

	public URLLocatorFactory() {
		super();
	}

	@Override
	protected ILocator basicCreateLocator(String location) throws IOException {
		try {
			return new URLLocator(new URL(location));
		} catch (MalformedURLException e) {
			// The location is kept in the message, and the parse error is kept as the cause.
			throw new IOException("invalid URL '" + location + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
