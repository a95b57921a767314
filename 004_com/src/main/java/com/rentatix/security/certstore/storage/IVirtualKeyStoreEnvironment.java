package com.rentatix.security.certstore.storage;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntryFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.net.URI;

/**
 * A VirtualKeyStoreEnvironment is the main connection point to the virtual key store. It provides access to the loaded keystore and offers
 * several persistence related methods.
 * 
 */
public interface IVirtualKeyStoreEnvironment extends IVirtualKeyStoreEntryFactory {

	/**
	 * This environment provides the loaded keystore, entry creation and persistence.
	 */
	ICertificateProvider createCertificateProvider();

	IVirtualKeyStore getVirtualKeyStore();

	void save();

	URI storeCopy(ILocator locator) throws IOException;

}
