/*
 * Document processor factory that wraps each document in a new XMLTagDetector; the args parameter
 * is not used here.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Create a {@link XMLTagDetector} on a document.
 * 
 * 
 */
public class XMLTagDetectorFactory extends CommonDocumentProcessorFactory {

	
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		return new XMLTagDetector(this, document);
	}

}
