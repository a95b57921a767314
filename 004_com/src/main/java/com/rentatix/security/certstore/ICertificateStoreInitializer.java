package com.rentatix.security.certstore;

import de.obvara.processor.model.IProcessor;

/**
 * Marker interface and documentation for NekoProcessor based
 * ICertificateStoreInitializer implementations.
 * 
 * 
 */
public interface ICertificateStoreInitializer extends IProcessor {

	/**
	 * A optional (real) path specification to a file containing initialization
	 * data for the central keystore. It may be present to enable import
	 * functionality in the certificate store GUI or automatically drive
	 * initialization. Can be used as a starting source for storing crypto
	 * material, the import from which may be offered or done manually.
	 */
	public final static String ARG_LOCATOR = "locator";

}
