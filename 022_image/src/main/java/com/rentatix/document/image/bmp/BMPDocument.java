/*
 * Document class for BMP images that adds nothing to ImageDocument. It reports one page, and its
 * constructors only forward the type, optional locator and container.
 */
package com.rentatix.document.image.bmp;

import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class BMPDocument extends ImageDocument {

    protected BMPDocument(IDocumentType documentType,
            IImageContainer ImageContainer) {
        super(documentType, ImageContainer);
    }

    protected BMPDocument(IDocumentType documentType, 
    		ILocator locator, IImageContainer impl) {
        super(documentType, locator, impl);
    }

}
