/*
 * Abstract base for report renderers that keeps a model, a report name and a locator as settable
 * state. The model is published to template evaluation under "model", and the report name may
 * itself be a template that is evaluated on demand. The model is read when the resolver is built,
 * so setModel must come before that.
 */
package de.obvara.report.renderer;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.report.base.IReportRenderer;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

public abstract class CommonReportRenderer extends CommonProcessor implements
		IReportRenderer {
	private Object model;

	private String reportName;

	private ILocator locator;

	protected CommonReportRenderer(IFactory processorFactory) {
		super(processorFactory);
	}

	/*
	 * Makes the model available to templates under the name "model".
	 */
	@Override
	protected void createUnprefixedResolver(MapResolver unprefixedResolver) {
		// The base entries go in first, so the "model" entry put next replaces any same-named
		// entry added by the superclass.
		super.createUnprefixedResolver(unprefixedResolver);
		unprefixedResolver.put("model", getModel());
	}

	public ILocator getLocator() {
		return locator;
	}

	public Object getModel() {
		return model;
	}

	public String getReportName() {
		return reportName;
	}

	/**
	 * The report name with its template expressions evaluated.
	 */
	protected String getReportNameEvaluated() throws EvaluationException {
		// Evaluated with an empty argument set, and the result is cast to String, so a template
		// that yields another type throws ClassCastException.
		return (String) getTemplateEvaluator().evaluate(getReportName(),
				Args.create());
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

}
