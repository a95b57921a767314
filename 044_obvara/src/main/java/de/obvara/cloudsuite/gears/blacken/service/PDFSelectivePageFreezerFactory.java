/*
 * Creates a PDFSelectivePageFreezer for the given document, with this factory as its root factory;
 * ID is the class name, which Blacken passes to FunctorTools.perform to run the freezer.
 */
package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFSelectivePageFreezerFactory extends CommonDocumentProcessorFactory {

    public static final String ID = PDFSelectivePageFreezerFactory.class.getName();

    @Override
    protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) throws ObjectCreationException {
        return new PDFSelectivePageFreezer(this, doc);
    }

    @Override
    public Class getResultType() {
        return PDFSelectivePageFreezer.class;
    }

}
