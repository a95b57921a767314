/*
 * Document processor base that builds a report model from its document: basicRun passes
 * getDocument() to the subclass's createModel, stores the returned object with setResult, and
 * reaches ok() only if createModel did not throw.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportModel;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

public abstract class CommonDocumentReportCreator extends CommonDocumentProcessor
		implements IDocumentReportModel {

	protected CommonDocumentReportCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		setResult(createModel(getDocument()));
		ok();
	}

	protected abstract Object createModel(IDocument document)
			throws Exception;

}
