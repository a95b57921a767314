/*
 * Base for renderer factories that dispatch on the model: the object under
 * IReportRenderer.ARG_MODEL becomes the double-dispatch target, and results are typed as
 * IReportRenderer.
 */
package de.obvara.report.common;

import de.obvara.report.base.IReportRenderer;
import de.obvara.report.base.IReportRendererFactory;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Dispatcher factory that uses elements in args with keys produced by
 * {@link #getMethodName()}
 * 
 * 
 */
public abstract class CommonReportRendererDispatcherFactory extends
		CommonDispatchingFactory<IReportRenderer> implements
		IReportRendererFactory<IReportRenderer, Object> {

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get(IReportRenderer.ARG_MODEL);
	}

	/**
	 * Returning null keeps these dispatchers out of ReportEnvironment.getReportRendererFactories,
	 * whose supportsModelType rejects a null model class.
	 */
	@Override
	public Class<Object> getModelClass() {
		return null;
	}

	@Override
	public Class<IReportRenderer> getResultType() {
		return IReportRenderer.class;
	}

}
