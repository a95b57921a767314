package de.obvara.report.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.report.base.IDocumentReportModel;
import de.obvara.tools.factory.IFactory;

/**
 * A base implementation for all IReportCreator instances.
 * 
 */
public abstract class CommonDocumentReportCreator extends CommonDocumentProcessor implements IDocumentReportModel {

	protected CommonDocumentReportCreator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * The created model itself becomes the processor result, so callers read the model rather than
	 * a rendered document.
	 */
	@Override
	protected void basicRun() throws Exception {
		Object model = createModel(getDocument());
		setResult(model);
		ok();
	}

	/**
	 * Creates the model for the report.
	 * 
	 * @param doc
	 *            The document that is provided by this report model to the
	 *            renderer for querying data.
	 * @return The report model.
	 */
	protected abstract Object createModel(IDocument doc) throws Exception;
}
