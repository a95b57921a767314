package de.obvara.report.base;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * The minimum interface to be implemented by a factory which creates instances
 * of {@link IReportRenderer} implementations.
 * <p>
 * To work with an implementation of this interface you need to know the
 * specific renderer implementation details. Normally you should acquire a
 * concrete instance of a factory.
 * <code>IReportRenderer</code> and especially
 * <code>IReportRendererFactory</code> may be used to modify a given model
 * instance. They are ("invisible") renderers that just render a given model for
 * later presentation.
 * <p>
 * You can for instance use RAW Renderer Factory to retrieve data aware
 * descriptions that may be used to regenerate reports or retrieve
 * presentation meta data for a given report model like supported parameter
 * types etc.
 * 
 * @param <P>
 *            The type of the renderer this factory provides.
 * @param <M>
 *            The type of the model this renderer renders.
 * 
 */
public interface IReportRendererFactory<P extends IReportRenderer, M> extends
		IFactory<P> {
	/**
	 * @return The model class to be compatible with this factory.
	 */
	public Class<M> getModelClass();

	/**
	 * @return The document type of the rendered document.
	 */
	public IDocumentType getRenderedDocumentType();
}
