/*
 * Declares the factory type for document timestamp creators; supports tells whether a factory can
 * handle the given document type.
 */
package com.rentatix.security.document.timestamp;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A {@link IFactory} creating {@link IDocumentTimestampCreator}
 * objects.
 * 
 */
public interface IDocumentTimestampCreatorFactory extends IFactory,
		IPresentationSupport {

	boolean supports(IDocumentType documentType);

}
