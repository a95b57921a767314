/*
 * Saves an image document by copying its stored bytes unchanged from the current locator to the
 * target. The document is then pointed at the target, so the saved file keeps the source format.
 */
package com.rentatix.document.image;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDocumentSaveFunctor extends CommonSaveFunctor {
	
	protected Object basicSave(IDocument doc, ILocator targetLocator,
            IArgs args) throws FunctorException {
        // A null target, or one equal to the current location, returns the document with nothing
        // copied.
        if ((targetLocator == null) || targetLocator.equals(doc.getLocator())) {
            return doc;
        }
        // copy the raw content from the current location to the target and
        // release both streams afterwards
        ILocator sourceLocator = doc.getLocator();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = sourceLocator.getInputStream();
            os = targetLocator.getOutputStream();
            StreamTools.copyStream(is, false, os, false);
            // Closing inside the try turns a failure on close into a FunctorExecutionException.
            os.close();
        } catch (IOException e) {
            throw new FunctorExecutionException(e);
        } finally {
            StreamTools.close(is);
            StreamTools.close(os);
        }
        ((ImageDocument) doc).setLocator(targetLocator);
        return doc;
    }
}
