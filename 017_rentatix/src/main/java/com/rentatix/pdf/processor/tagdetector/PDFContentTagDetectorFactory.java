/*
 * Builds a fresh PDFContentTagDetector for each document it is given, with this factory as
 * creator; the procArgs parameter is not used when building it.
 */
package com.rentatix.pdf.processor.tagdetector;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFContentTagDetectorFactory extends CommonDocumentProcessorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs procArgs) throws ObjectCreationException {
		return new PDFContentTagDetector(this, document);
	}

}
