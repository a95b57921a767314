package de.obvara.report.base;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * The minimum interface to be implemented by a factory which creates instances
 * of {@link IDocumentReportModel} implementations.
 * <p>
 * To work with an implementation of this interface you need to know the
 * implementation specific API. Normally you should acquire a concrete instance
 * of a factory and use the implementation specific API to create the
 * implementation specific {@link IDocumentReportModel} instance. This model can
 * be used in conjunction with an {@link IReportRendererFactory} to create
 * renderings in various output formats for an {@link IDocumentReportModel}
 * instance.
 * <p>
 * Examples are factories to create data aware model instance from REPORT
 * definitions or generic/configurable factories that just collects data from
 * the underlying document.
 * 
 * @param <T>
 *            The type of the model this factory provides.
 * 
 */
public interface IDocumentReportModelFactory<T> extends IFactory {
	/**
	 * @return The model class created by this factory.
	 */
	public Class<T> getModelClass();

	/**
	 * @return Supported document types. null means all types are supported
	 * 
	 */
	public IDocumentType[] getSupportedDocumentTypes();
}
