/*
 * Dispatching factory base for report renderers: the object under the "model" argument is returned
 * as the double-dispatch target for the dispatching base class, the model class is left null, and
 * the result type is IReportRenderer.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.base.IReportRendererFactory;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public abstract class CommonReportRendererDispatcherFactory extends
		CommonDispatchingFactory<IReportRenderer> implements
		IReportRendererFactory<IReportRenderer, Object> {

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get("model");
	}

	@Override
	public Class<Object> getModelClass() {
		return null;
	}

	public Class<IReportRenderer> getResultType() {
		return IReportRenderer.class;
	}

}
