/*
 * TIFF document type: createFromImages wraps a supplied or freshly read container in a
 * TIFFDocument, so its page count follows the image count. The other methods supply the name,
 * extension, MIME type and label used for TIFF files.
 */
package com.rentatix.document.image.tiff;

import com.rentatix.document.image.ImageDocumentType;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class TIFFDocumentType extends ImageDocumentType<TIFFDocument> {

    public static final String ID = "com.rentatix.document.image.tiff.TIFFDocumentType";

    /**
     * One shared instance, built when the class is initialized and typed as IDocumentType.
     */
    public static final IDocumentType INSTANCE = new TIFFDocumentType();

    @Override
    protected TIFFDocument createFromImages(ILocator locator, IImageContainer image) {
        return new TIFFDocument(this, locator, image);
    }

    protected String getBaseName(Object args) {
        return "New TIFF Image";
    }

    @Override
    protected String getBaseType(Object args) {
        // Also the format handed to ImageIO when a TIFF file is read.
        return "tiff";
    }

    protected String getDefaultDefaultExtension() {
        return "tiff";
    }

    protected String getDefaultDefaultMimeType() {
        return "image/tiff";
    }

    public String getLabel() {
        return "TIFF";
    }

}
