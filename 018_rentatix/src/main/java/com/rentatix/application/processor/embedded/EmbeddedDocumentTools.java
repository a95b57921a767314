package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;
import de.obvara.tools.attribute.Attribute;

/**
 * Toolkit for handling embedded documents.
 */
public class EmbeddedDocumentTools {

	/**
	 * Set by CommonDocumentExtractor on each extracted document; read by getBaseDocument and the
	 * adapter factory.
	 */
	private static final Attribute ATTR_BASEDOC = new Attribute("basedoc"); //$NON-NLS-1$

	/**
	 * Get the base document that an embedded document belongs to.
	 * 
	 * @param document
	 *            The document to check for a base document.
	 * @return The base document, if there should be one. <code>null</code>
	 *         otherwise.
	 */
	public static final IDocument getBaseDocument(IDocument document) {
		// Returns null for documents not created by an extractor.
		return (IDocument) document.getAttribute(ATTR_BASEDOC);
	}

	/**
	 * Tag the document with the base document it represents an excerpt of.
	 * 
	 * @param document
	 *            The document processor that represents the extracted document
	 *            to set the base document for.
	 * @param baseDocument
	 *            The document to register as a base document for the document
	 *            processor.
	 */
	public static final void setBaseDocument(IDocument document, IDocument baseDocument) {
		document.setAttribute(ATTR_BASEDOC, baseDocument);
	}

}
