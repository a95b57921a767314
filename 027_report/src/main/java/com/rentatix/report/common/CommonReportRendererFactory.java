/*
 * Base for report renderer factories that build a renderer from a model of type M.
 * basicCreateInstance reads the "model" argument and passes it, with the args, to
 * basicCreateReportRenderer; getReportName uses an explicit "reportName" argument, or else builds
 * a name from the subclass's base locator and suffix.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.base.IReportRendererFactory;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonReportRendererFactory<P extends IReportRenderer, M>
		extends CommonProcessorFactory<P> implements
		IReportRendererFactory<P, M> {

	@Override
	@SuppressWarnings("unchecked")
	protected P basicCreateInstance(IArgs args) throws ObjectCreationException {
		M model = (M) args.get("model");
		return basicCreateReportRenderer(model, args);
	}

	protected abstract P basicCreateReportRenderer(M model, IArgs args)
			throws ObjectCreationException;

	protected String createReportName(M model, boolean replaceExtension) {
		ILocator reportBaseLocator = null;
		String extension = null;
		String name = null;
		reportBaseLocator = getReportBaseLocator(model);
		extension = getReportSuffix(model);
		// With no base locator the name is the bare suffix. Otherwise a dot and the suffix follow
		// the local name when replaceExtension is set, and the typed name when it is not; for
		// example, suffix "pdf" gives "<typed name>.pdf" by default.
		if (reportBaseLocator == null) {
			name = extension;
		} else {
			if (replaceExtension) {
				name = reportBaseLocator.getLocalName() + "." + extension;
			} else {
				name = reportBaseLocator.getTypedName() + "." + extension;
			}
		}
		return name;
	}

	protected abstract ILocator getReportBaseLocator(M model);

	protected String getReportName(M model, IArgs args) {
		String name = null;
		name = ArgTools.getString(args, "reportName",
				null);
		if (name == null) {
			boolean replaceExtension = ArgTools
					.getBoolean(
							args,
							"replaceExtension",
							false);
			name = createReportName(model, replaceExtension);
		}
		return name;
	}

	protected abstract String getReportSuffix(M model);

	@SuppressWarnings("unchecked")
	public Class<P> getResultType() {
		return (Class<P>) (Class<?>) IReportRenderer.class;
	}

}
