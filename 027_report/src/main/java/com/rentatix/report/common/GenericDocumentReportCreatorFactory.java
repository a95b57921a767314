/*
 * Document processor factory that creates a GenericDocumentReportCreator for the given document
 * and does not use the args here; ID holds the class name, which
 * GenericDocumentReportCreatorWizardFactory returns as its target factory id.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericDocumentReportCreatorFactory extends CommonDocumentProcessorFactory
		implements IDocumentReportCreatorFactory {

	public static final String ID = GenericDocumentReportCreatorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		return new GenericDocumentReportCreator(this, document);
	}
}
