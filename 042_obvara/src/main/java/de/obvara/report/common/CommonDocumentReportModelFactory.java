package de.obvara.report.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.report.base.IDocumentReportModel;
import de.obvara.report.base.IDocumentReportModelFactory;

/**
 * A base for all IDocumentReportModelFactory implementations.
 * 
 * @param <T>
 *            The type of the model this factory provides.
 */
public abstract class CommonDocumentReportModelFactory<T> extends CommonDocumentProcessorFactory implements IDocumentReportModelFactory<T> {

	@Override
	public Class<?> getResultType() {
		return IDocumentReportModel.class;
	}

	/**
	 * null declares support for all document types, so subclasses must override to restrict.
	 */
	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		return null;
	}
}
