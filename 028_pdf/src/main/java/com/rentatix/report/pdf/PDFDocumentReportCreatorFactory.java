/*
 * Builds a PDFDocumentReportCreator for a document and copies the "append" boolean from the
 * arguments onto it, defaulting to false. ID is the class name, which other code uses to look up
 * this factory.
 */
package com.rentatix.report.pdf;

import com.rentatix.report.base.IDocumentReportCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentReportCreatorFactory extends
		CommonDocumentProcessorFactory implements IDocumentReportCreatorFactory {

	public static final String ID = PDFDocumentReportCreatorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		PDFDocumentReportCreator creator = new PDFDocumentReportCreator(this,
				document);
		creator.setAppend(ArgTools.getBoolean(args, PDFDocumentReportCreator.ARG_APPEND, false));
		return creator;
	}
}
