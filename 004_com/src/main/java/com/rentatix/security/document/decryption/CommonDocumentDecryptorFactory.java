package com.rentatix.security.document.decryption;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

/**
 * Base of factories creating {@link CommonDocumentDecryptor}s.
 */
public abstract class CommonDocumentDecryptorFactory extends CommonDocumentProcessorFactory {

	protected CommonDocumentDecryptorFactory() {
		super();
	}

	@Override
	public Class getResultType() {
		// This is the same class that DocumentDecryptorWizardFactory passes to lookupFactories.
		return CommonDocumentDecryptor.class;
	}
}
