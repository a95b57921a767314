package com.rentatix.security.document.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * Base of document encryptors.
 */
public abstract class CommonDocumentEncryptor extends CommonDocumentProcessor implements
		IDocumentEncryptor {

	/**
	 * Adds the IDocumentEncryptor type to the common processor. It has no behaviour of its own.
	 */
	protected CommonDocumentEncryptor(IFactory factory, IDocument document) {
		super(factory, document);
	}
}
