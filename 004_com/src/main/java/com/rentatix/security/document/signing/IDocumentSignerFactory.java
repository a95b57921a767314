package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

public interface IDocumentSignerFactory extends IFactory, IPresentationSupport {

	/**
	 * @param document
	 * @return <code>true</code> if the factory supports the document's type.
	 */
	default boolean supports(IDocument document) {
		// A null document is passed on as a null type, and the type overload decides what that
		// means.
		IDocumentType type = null;
		if (document != null) {
			type = document.getType();
		}
		return supports(type);
	}

	/**
	 * @param type
	 * @return <code>true</code> if the factory supports the given type.
	 */
	boolean supports(IDocumentType type);
}
