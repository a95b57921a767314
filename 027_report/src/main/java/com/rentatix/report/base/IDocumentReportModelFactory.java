package com.rentatix.report.base;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * The factory used for creation of report model processors. It's used for
 * lookup, selection and evaluation of multiple model factories.
 * 
 * @param <T>
 *            the model type
 */
public interface IDocumentReportModelFactory<T> extends IFactory {
	/**
	 * The document types supported by this factory, or null if unrestricted.
	 */
	IDocumentType[] getSupportedDocumentTypes();

	/**
	 * The type of model supported by this factory.
	 */
	Class<T> getModelClass();

}
