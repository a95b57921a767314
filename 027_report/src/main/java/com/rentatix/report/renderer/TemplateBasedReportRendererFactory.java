/*
 * Builds template-based report renderers: a subclass hook creates the instance, then this factory
 * fills in the model, an optional save locator, the report name and the template name, taken from
 * the model and args.
 */
package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.common.CommonReportRendererFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * An abstract factory for template based report renderers.
 * 
 */
abstract public class TemplateBasedReportRendererFactory<P extends IReportRenderer, M>
		extends CommonReportRendererFactory<P, M> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected P basicCreateReportRenderer(M model, IArgs args)
			throws ObjectCreationException {
		TemplateBasedReportRenderer reportRenderer = basicCreateTemplateBasedReportRenderer(
				model, args);
		reportRenderer.setModel(model);
		// The save locator comes from the "locator" argument with null as default; when it stays
		// null, renderReport returns the document without saving it.
		reportRenderer.setLocator(ArgTools.getLocator(args,
				"locator", null, DocumentLocatorFactory.get()));
		reportRenderer.setReportName(getReportName(model, args));
		reportRenderer.setTemplateName(getTemplateName(model, args));
		// The cast is unchecked, so the subclass hook must really create an instance of P, or
		// callers fail later with a ClassCastException.
		@SuppressWarnings("unchecked")
		P castReportRenderer = (P) reportRenderer;
		return castReportRenderer;
	}

	abstract protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(
			M model, IArgs args) throws ObjectCreationException;

	abstract protected String getTemplateName(M model);

	/**
	 * An explicit "templateName" argument wins; only when it is missing does the model-based
	 * abstract variant supply the name.
	 */
	protected String getTemplateName(M model, IArgs args) {
		String templateName = ArgTools.getString(args,
				TemplateBasedReportRenderer.ARG_TEMPLATENAME, null);
		if (templateName == null) {
			templateName = getTemplateName(model);
		}
		return templateName;
	}

}
