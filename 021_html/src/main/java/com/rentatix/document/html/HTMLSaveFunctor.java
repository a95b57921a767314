/*
 * Saves a document by writing its String content to the locator's writer, then binds the document
 * to that locator and clears its changed flag before returning it.
 */
package com.rentatix.document.html;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Writer;

/**
 * A simple implementation for a save functor.
 */
public class HTMLSaveFunctor extends CommonSaveFunctor {
    protected Object basicSave(IDocument document, ILocator locator, IArgs args)
            throws FunctorException {
        // The cast assumes a String implementation, as HTMLDocumentType produces; any other type
        // throws ClassCastException.
        String data = (String) document.getImpl();
        Writer writer = null;

        try {
            writer = locator.getWriter();
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            // Write failures are wrapped here, so the locator and changed flag change only after a
            // complete write.
            throw new FunctorExecutionException(e);
        } finally {
            StreamTools.close(writer);
        }

        ((HTMLDocument) document).setLocator(locator);
        ((HTMLDocument) document).setChanged(false);
        return document;
    }
}
