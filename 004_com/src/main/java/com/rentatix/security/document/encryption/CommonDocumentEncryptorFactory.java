package com.rentatix.security.document.encryption;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

/**
 * Base of factories creating {@link IDocumentEncryptor}s; by default for every document type.
 */
public abstract class CommonDocumentEncryptorFactory extends CommonDocumentProcessorFactory
		implements IDocumentEncryptorFactory {

	protected CommonDocumentEncryptorFactory() {
		super();
	}

	@Override
	public Class getResultType() {
		return IDocumentEncryptor.class;
	}

	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		// Null means every document type, as IDocumentEncryptorFactory defines it. Subclasses
		// return an array to restrict the types.
		return null;
	}
}
