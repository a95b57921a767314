/*
 * Document class for JPEG images that adds nothing to ImageDocument. It reports a single page, and
 * both constructors only forward the type, optional locator and container.
 */
package com.rentatix.document.image.jpeg;

import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class JPEGDocument extends ImageDocument {

    protected JPEGDocument(IDocumentType documentType, 
    		IImageContainer ImageContainer) {
        super(documentType, ImageContainer);
    }

    protected JPEGDocument(IDocumentType documentType, ILocator locator,
            IImageContainer impl) {
        super(documentType, locator, impl);
    }

}
