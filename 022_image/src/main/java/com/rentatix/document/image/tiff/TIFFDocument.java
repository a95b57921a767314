/*
 * Document class for TIFF images, a format that can hold several images.
 */
package com.rentatix.document.image.tiff;

import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class TIFFDocument extends ImageDocument {

    protected TIFFDocument(IDocumentType documentType,
            IImageContainer ImageContainer) {
        super(documentType, ImageContainer);
    }

    protected TIFFDocument(IDocumentType documentType, ILocator locator,
            IImageContainer impl) {
        super(documentType, locator, impl);
    }

    @Override
    public int getPageCount() {
    	// Counts the images in the container, so a TIFF holding three images reports three pages
    	// instead of ImageDocument's fixed one.
    	return myImpl().getImageCount();
    }
}
