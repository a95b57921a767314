package de.obvara.report.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.report.base.IDocumentReportCreator;
import de.obvara.report.base.IDocumentReportModel;
import de.obvara.report.base.IReportRenderer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Report creator that builds a model from the "model" spec, then renders it with the "renderer"
 * spec and returns the rendered document.
 */
public class GenericDocumentReportCreator extends CommonDocumentProcessor
		implements IDocumentReportCreator {

	/** The model */
	public static final String ARG_MODEL = "model"; //$NON-NLS-1$

	/** The renderer */
	public static final String ARG_RENDERER = "renderer"; //$NON-NLS-1$

	protected GenericDocumentReportCreator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * Model creation must run first because its result is injected as the renderer's model
	 * argument.
	 */
	@Override
	protected void basicRun() throws Exception {
		// create the model
		Object model = createModel(getDocument());
		// render and create the report document
		IDocument report = renderReport(model);
		// and return this
		setResult(report);
		ok();
	}

	protected Object createModel(IDocument document) throws Exception {
		InstanceSpec spec = InstanceSpec.get(getArgs(),
				GenericDocumentReportCreator.ARG_MODEL, Object.class, null);
		// Both specs are mandatory; a missing one fails the run with ObjectCreationException.
		if (spec == null) {
			throw new ObjectCreationException("illegal argument 'model'"); //$NON-NLS-1$		
		}
		// enrich the arguments with the document for the model creation
		spec.getArgs().put("document", document); //$NON-NLS-1$
		Object model = spec.createInstance();
		// a report model processor yields the model as its result
		if (model instanceof IDocumentReportModel) {
			model = FunctorTools.asResult(model);
		}
		return model;
	}

	protected IDocument renderReport(Object model) throws Exception {
		InstanceSpec<IReportRenderer> spec = InstanceSpec.get(getArgs(),
				GenericDocumentReportCreator.ARG_RENDERER, IReportRenderer.class, null);
		if (spec == null) {
			throw new ObjectCreationException("illegal argument 'renderer'"); //$NON-NLS-1$		
		}
		// enrich the arguments with the model for the report creation
		spec.getArgs().put(IReportRenderer.ARG_MODEL, model);
		IReportRenderer renderer = spec.createInstance();
		// The renderer's result must be an IDocument, otherwise this cast throws.
		return (IDocument) FunctorTools.asResult(renderer);
	}

}
