/*
 * JPEG document type: createFromImages wraps a supplied or freshly read container in a
 * JPEGDocument. The other methods supply the name, extension "jpg", MIME type and label used for
 * JPEG files.
 */
package com.rentatix.document.image.jpeg;

import com.rentatix.document.image.ImageDocumentType;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.locator.ILocator;

public class JPEGDocumentType extends ImageDocumentType<JPEGDocument> {

    /**
     * Taken from the class name, so it is the fully qualified name of JPEGDocumentType.
     */
    public static final String ID = JPEGDocumentType.class.getName();

    @Override
    protected JPEGDocument createFromImages(ILocator locator, IImageContainer image) {
        return new JPEGDocument(this, locator, image);
    }

    protected String getBaseName(Object args) {
        return "New JPG Image";
    }

    @Override
    protected String getBaseType(Object args) {
        // Also the format handed to ImageIO when a JPEG file is read.
        return "jpg";
    }

    protected String getDefaultDefaultExtension() {
        return "jpg";
    }

    protected String getDefaultDefaultMimeType() {
        return "image/jpg";
    }

    public String getLabel() {
        return "JPG";
    }

}
