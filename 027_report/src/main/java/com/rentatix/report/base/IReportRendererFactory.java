/*
 * Factory for report renderers that names the model class it accepts and the document type it
 * produces.
 */
package com.rentatix.report.base;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

public interface IReportRendererFactory<P extends IReportRenderer, M> extends
		IFactory<P> {
	Class<M> getModelClass();

	public IDocumentType getRenderedDocumentType();

}
