package com.rentatix.security.document.encryption;

import de.obvara.processor.document.model.IDocumentProcessor;

/**
 * Document processor encrypting a document.
 */
public interface IDocumentEncryptor extends IDocumentProcessor {

}
