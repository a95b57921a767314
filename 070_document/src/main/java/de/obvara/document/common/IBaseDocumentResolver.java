package de.obvara.document.common;

import de.obvara.document.model.IDocument;

import java.io.IOException;

/**
 * Resolves the base document that a document (for example a detached signature) refers to.
 *
 * @param <T>
 *            The type of the referring document.
 */
public interface IBaseDocumentResolver<T extends IDocument> {

	/**
	 * Returns the base document representing a document
	 *
	 */
	IDocument resolveBaseDocument(T document) throws IOException;

}
