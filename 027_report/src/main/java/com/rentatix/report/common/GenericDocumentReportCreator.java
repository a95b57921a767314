package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportCreator;
import com.rentatix.report.base.IDocumentReportModel;
import com.rentatix.report.base.IReportRenderer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * General {@link IDocumentProcessor} for variable model (builder) and renderer.
 * 
 */
public class GenericDocumentReportCreator extends CommonDocumentProcessor
		implements IDocumentReportCreator {

	/**
	 * Specifies the name to hand the model into the renderer.
	 */
	public static final String ARG_MODEL = "model";

	/**
	 * Specifies the single renderer slot
	 */
	public static final String ARG_RENDERER = "renderer";

	protected GenericDocumentReportCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// The model must be built first because the renderer receives it through its arguments.
		setResult(renderReport(createModel(getDocument())));
		ok();
	}

	/**
	 * Create the data model for the reporting engine rendering.
	 */
	protected Object createModel(IDocument document) throws Exception {
		InstanceSpec spec = InstanceSpec.get(getArgs(), ARG_MODEL,
				Object.class, null);
		// A missing model specification fails the run instead of rendering a null model.
		if (spec == null) {
			throw new ObjectCreationException("illegal argument '"
					+ ARG_MODEL + "'");
		}
		// The builder receives the source document under the "document" key.
		spec.getArgs().put("document", document);
		Object model = spec.createInstance();
		// if a model is constructed using a processor that is run later we
		// get the model from the result
		if (model instanceof IDocumentReportModel) {
			// A builder that is itself a processor is run here, and its result is used as the
			// model.
			model = FunctorTools.asResult((IDocumentReportModel) model);
		}
		return model;
	}

	protected IDocument renderReport(Object model) throws Exception {
		InstanceSpec spec = InstanceSpec.get(getArgs(), ARG_RENDERER,
				IReportRenderer.class, null);
		if (spec == null) {
			throw new ObjectCreationException("illegal argument '" + ARG_RENDERER
					+ "'");
		}
		// The model is passed under ARG_MODEL, the key the renderer factories read.
		spec.getArgs().put(ARG_MODEL, model);
		IReportRenderer renderer = (IReportRenderer) spec.createInstance();
		// The renderer is run, and its result must be an IDocument or the cast fails.
		return (IDocument) FunctorTools.asResult(renderer);
	}
}
