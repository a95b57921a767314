/*
 * PNG document type: createFromImages wraps a supplied or freshly read container in a PNGDocument.
 * The other methods supply the name for new documents, the extension, the MIME type and the label
 * used for PNG files.
 */
package com.rentatix.document.image.png;

import com.rentatix.document.image.ImageDocumentType;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.locator.ILocator;

public class PNGDocumentType extends ImageDocumentType<PNGDocument> {

    public static final String ID = "com.rentatix.document.image.png.PNGDocumentType";

    @Override
    protected PNGDocument createFromImages(ILocator locator, IImageContainer image) {
        return new PNGDocument(this, locator, image);
    }

    protected String getBaseName(Object args) {
        return "New PNG Image";
    }

    @Override
    protected String getBaseType(Object args) {
        // Also used as the format when ImageDocumentType reads a PNG file.
        return "png";
    }

    protected String getDefaultDefaultExtension() {
        return "png";
    }

    protected String getDefaultDefaultMimeType() {
        return "application/x-cabaret-png";
    }

    public String getLabel() {
        return "PNG";
    }
}
