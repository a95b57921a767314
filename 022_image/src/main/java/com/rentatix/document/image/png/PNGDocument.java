/*
 * Document class for PNG images that adds nothing to ImageDocument. It reports one page, and its
 * constructors only forward the type, optional locator and container.
 */
package com.rentatix.document.image.png;

import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class PNGDocument extends ImageDocument {

    protected PNGDocument(IDocumentType documentType, 
    		IImageContainer ImageContainer) {
        super(documentType, ImageContainer);
    }

    protected PNGDocument(IDocumentType documentType, 
    		ILocator locator, IImageContainer impl) {
        super(documentType, locator, impl);
    }

}
