package de.obvara.report.common;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.report.base.IReportRenderer;
import de.obvara.report.base.IReportRendererFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A base implementation for writer factories.
 * 
 * 
 * @param <P>
 *            The type of the renderer instances provided by this factory.
 * @param <M>
 *            The type of the model object this renderer can process.
 */
public abstract class CommonReportRendererFactory<P extends IReportRenderer, M>
		extends CommonProcessorFactory<P> implements IReportRendererFactory<P, M> {

	/**
	 * The cast is unchecked; a model of the wrong type only fails when a subclass uses it as M.
	 */
	@Override
	protected P basicCreateInstance(IArgs args) throws ObjectCreationException {
		// the model is checked in a previous dispatching step!
		@SuppressWarnings("unchecked")
		M model = (M) args.get(IReportRenderer.ARG_MODEL);
		return basicCreateReportRenderer(model, args);
	}

	/**
	 * The raw creation method for writers.
	 * 
	 * @param model
	 * @param args
	 * @return The writer instance for <code>model</code>.
	 * @throws ObjectCreationException
	 */
	protected abstract P basicCreateReportRenderer(M model, IArgs args)
			throws ObjectCreationException;

	/**
	 * Creates a report name from the base locator, the renderer suffix and the
	 * passed replace option.
	 * 
	 * In other words it creates the correct report name (file.pdf) from a given
	 * base name (file.xls)
	 * 
	 * @param model
	 *            The model
	 * @param replaceExtension
	 *            Shall the existing filename extension be removed?
	 * @return The report name
	 */
	protected String createReportName(M model, boolean replaceExtension) {
		String localName = null;
		ILocator baseLocator = getReportBaseLocator(model);
		String suffix = getReportSuffix(model);
		// Example: base "file.xls", suffix "pdf" gives "file.pdf" when replacing and
		// "file.xls.pdf" otherwise; with no base locator the result is just "pdf".
		if (baseLocator == null) {
			// there is no base name, return only the suffix
			localName = suffix;
		} else if (replaceExtension) {
			// replace existing extension with the report extension
			localName = FileTools.getBaseName(baseLocator.getName()) + "."
					+ suffix;
		} else {
			// append suffix to existing extension
			localName = baseLocator.getName() + "." + suffix;
		}
		return localName;
	}

	/**
	 * The base locator to be used for reportName.
	 * 
	 * @param model
	 * @return The base locator to be used for reportName.
	 */
	protected abstract ILocator getReportBaseLocator(M model);

	/**
	 * The name of the report to be used by this renderer.
	 * 
	 * @param model
	 * @param args
	 * @return The name of the report to be used by this renderer.
	 */
	protected String getReportName(M model, IArgs args) {
		String reportName = ArgTools.getString(args,
				IReportRenderer.ARG_REPORTNAME, null);
		// An explicit report name wins; replaceExtension is only consulted when no name is given
		// and defaults to false.
		if (reportName == null) {
			boolean replaceExtension = ArgTools.getBoolean(args,
					IReportRenderer.ARG_REPLACEEXTENSION, false);
			reportName = createReportName(model, replaceExtension);
		}
		return reportName;
	}

	/**
	 * The suffix of the report to be used by this renderer.
	 * 
	 * @param model
	 * 
	 * @return The suffix of the report to be used by this renderer.
	 */
	protected abstract String getReportSuffix(M model);

	/**
	 * The cast is unchecked: the class returned is always IReportRenderer, whatever P is.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<P> getResultType() {
		return (Class<P>) IReportRenderer.class;
	}
}
