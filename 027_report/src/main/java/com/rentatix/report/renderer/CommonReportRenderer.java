package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

/**
 * Base for report renderers. It holds the model, an optional save locator and a report name that
 * is an expression evaluated by the template evaluator.
 */
abstract public class CommonReportRenderer extends CommonProcessor implements
		IReportRenderer {
	private Object model;

	private ILocator locator;

	private String reportName;

	protected CommonReportRenderer(IFactory factory) {
		super(factory);
	}

	/**
	 * Provide a local names for the expression evaluation.
	 * 
	 * Calls super to flood the resolver.
	 * 
	 * @see de.obvara.processor.common.CommonProcessor#createUnprefixedResolver(de.obvara.tools.expression.MapResolver)
	 */
	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// Added after super so that the key "model" always resolves to this renderer's model, even
		// if super put its own value under that name.
		resolver.put("model", getModel());
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * @return the model
	 */
	public Object getModel() {
		return model;
	}

	/**
	 * the name of the report
	 * 
	 * @return the name
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * The evaluated value for the report name.
	 * 
	 * @return the report name
	 * @throws EvaluationException
	 */
	protected String getReportNameEvaluated() throws EvaluationException {
		// The cast requires the expression to evaluate to a String; any other result type raises a
		// ClassCastException here.
		return (String) getTemplateEvaluator().evaluate(getReportName(),
				Args.create());
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(Object model) {
		this.model = model;
	}

	/**
	 * the name of the report
	 * 
	 * @param reportName
	 *            the name to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

}
