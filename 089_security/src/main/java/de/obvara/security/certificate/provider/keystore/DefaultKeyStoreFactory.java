/*
 * Chooses a keystore implementation for a locator from its file extension, with DER files first
 * sniffed for their real content type, and hands construction to KeyStoreFacade or CommonKeyStore.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * A {@link IKeyStore} factory implementation using the extension of the
 * supplied locator as a (naive) guess regarding the KeyStore type being used.
 * 
 */
public class DefaultKeyStoreFactory implements IKeyStoreFactory {

    @Override
	public IKeyStore create(final ILocator locator) throws IOException {
		// A missing locator yields no keystore rather than an exception, so callers must handle
		// null.
		if (locator == null) {
			return null;
		}
		String contentType = null;
		final String extension = LocatorTools.getExtension(locator);
		// Only a DER extension triggers content inspection, since that encoding alone does not say
		// which structure the file holds.
		if (KeyStoreFacade.TYPE_DER.equalsIgnoreCase(extension)) {
			contentType = KeyStoreFacade.guessDEREncodedType(locator);
		}
		// If sniffing found nothing, or the file is not DER, the raw extension serves as the type.
		if (contentType == null) {
			contentType = extension;
		}
		if (KeyStoreFacade.isX509(contentType)) {
			return KeyStoreFacade.createX509(locator);
		} else if (KeyStoreFacade.isPEM(contentType)) {
			return KeyStoreFacade.createPEM(locator);
		} else if (KeyStoreFacade.isPKCS7(contentType)) {
			return KeyStoreFacade.createPKCS7(locator);
		} else if (KeyStoreFacade.isPKCS12(contentType)) {
			return KeyStoreFacade.createPKCS12(locator);
		} else if (KeyStoreFacade.isJKS(contentType)) {
			return KeyStoreFacade.createJKS(locator);
		} else if (CommonKeyStore.isATZ(contentType)) {
			return CommonKeyStore.createATZ(locator);
		} else if (CommonKeyStore.isCRY(contentType)) {
			return CommonKeyStore.createCRY(locator);
        } else {
            // Any type none of the checks above accept is opened as JKS.
            return KeyStoreFacade.createJKS(locator);
		}
	}

}
