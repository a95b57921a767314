/*
 * BMP document type: createFromImages wraps a supplied or freshly read container in a BMPDocument.
 * The other methods supply the name for new documents, the extension, the MIME type and the label
 * used for BMP files.
 */
package com.rentatix.document.image.bmp;

import com.rentatix.document.image.ImageDocumentType;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.locator.ILocator;

public class BMPDocumentType extends ImageDocumentType<BMPDocument> {

    public static final String ID = "com.rentatix.document.image.bmp.BMPDocumentType";

    @Override
    protected BMPDocument createFromImages(ILocator locator, IImageContainer image) {
        return new BMPDocument(this, locator, image);
    }

	protected String getBaseName(Object args) {
        return "New BMP Image";
    }

    @Override
    protected String getBaseType(Object args) {
        // Also used as the format when ImageDocumentType reads a BMP file.
        return "bmp";
    }

    protected String getDefaultDefaultExtension() {
        return "bmp";
    }

    protected String getDefaultDefaultMimeType() {
        return "application/x-cabaret-bmp";
    }

    public String getLabel() {
        return "BMP";
    }

}
