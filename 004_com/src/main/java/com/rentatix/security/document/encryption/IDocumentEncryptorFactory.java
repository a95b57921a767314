package com.rentatix.security.document.encryption;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * A factory creating {@link IDocumentEncryptor}s for some document types.
 */
public interface IDocumentEncryptorFactory extends IFactory {

	/**
	 * The document types this factory's encryptors accept; null for all types.
	 */
	public IDocumentType[] getSupportedDocumentTypes();
}
