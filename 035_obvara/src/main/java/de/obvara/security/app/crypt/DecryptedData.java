/*
 * Holds the result of a decryption as a locator. The constructor asserts the locator is non-null,
 * which is checked only when assertions are enabled.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Default implementation of an {@link IDecryptedData}
 */
public class DecryptedData implements IDecryptedData {

	private ILocator locator;

	public DecryptedData(ILocator pLocator) {
		super();
		assert pLocator != null;
		locator = pLocator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
