/*
 * Shared base for report model factories that are document processor factories; it reports
 * IDocumentReportModel as the result type, returns null for the supported document types and
 * leaves the type parameter T to subclasses.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportModel;
import com.rentatix.report.base.IDocumentReportModelFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class CommonDocumentReportModelFactory<T> extends
		CommonDocumentProcessorFactory implements IDocumentReportModelFactory<T> {

	@Override
	public Class<?> getResultType() {
		return IDocumentReportModel.class;
	}

	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		return null;
	}

}
