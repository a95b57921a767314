/*
 * Creates a GenericDocumentReportCreator for each document, passing this factory and the document
 * to it. The args given to basicCreateDocumentProcessor are not read here; ID holds the class
 * name.
 */
package de.obvara.report.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.report.base.IDocumentReportCreatorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericDocumentReportCreatorFactory extends
		CommonDocumentProcessorFactory implements
		IDocumentReportCreatorFactory {

	public static final String ID = GenericDocumentReportCreatorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		return new GenericDocumentReportCreator(
				this, doc);
	}

}
