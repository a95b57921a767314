package de.obvara.document.type.error;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.locator.ILocator;

/**
 * Stands in for a document that could not be created: it holds the error instead of a model.
 */
public class ErrorDocument extends CommonDocument<ErrorObject> {

	protected ErrorDocument(IDocumentType type, ILocator locator, ErrorObject error) {
		super(type, locator, error);
	}

	/**
	 * @return The error that kept the document from being created.
	 */
	public ErrorObject getError() {
		// The error itself is the model of an error document, so this returns the object given to
		// the constructor.
		return getImpl();
	}

}
