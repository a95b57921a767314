/*
 * Shared creation logic for the image document types. A document is built from a supplied image
 * container or from a file read through ImageIO, and each path ends in the subclass's
 * createFromImages, which picks the concrete document class.
 */
package com.rentatix.document.image;

import de.obvara.cwt.awt.image.ImageIOImageContainer;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public abstract class ImageDocumentType<D extends IDocument<IImageContainer>>
        extends CommonDocumentType<D, IImageContainer> {

    public static final String ID = "com.rentatix.document.image.ImageDocumentType";

    protected D basicCreateFromImpl(ILocator locator, Object impl) {
        // With no locator given, a fresh one comes from createLocator(null).
        if (locator == null) {
            locator = createLocator(null);
        }

        if (impl instanceof IImageContainer) {
            return createFromImages(locator, (IImageContainer) impl);
        }

        // Any impl that is not an IImageContainer gives null rather than a document.
        return null;
    }

    protected D basicCreateFromLocator(ILocator file, IArgs args)
            throws IOException {
        // The subclass's base type, for example "tiff" for TIFFDocumentType, is the format passed
        // to ImageIO.
        return createFromImages(file, ImageIOImageContainer
                .createFromLocator(file, getBaseType(null)));

    }

    protected D basicCreateNew(IArgs args) {
        // creating a new empty image document is not supported
        return null;
    }
    
    protected abstract D createFromImages(ILocator file,
    		IImageContainer imageContainer);
}
