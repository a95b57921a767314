package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;

import java.io.IOException;

public interface IBaseDocumentResolver<T extends IDocument> {

	/**
	 * Returns the base document representing a document
	 * 
	 */
	IDocument resolveBaseDocument(T document) throws IOException;

}
