package com.rentatix.security.certstore.certs;

import de.obvara.processor.model.IProcessor;

/**
 * The function sharing interface for certificate store node builder
 * processors.
 * 
 */
public interface ICertificateImporter extends IProcessor {
	// nop
}
