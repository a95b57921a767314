/*
 * Narrows the template-based factory to HTML renderers: the inherited creation hook passes model
 * and args to an abstract HTML-specific hook, so subclasses only construct the renderer.
 */
package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class HTMLBasedReportRendererFactory<P extends IReportRenderer, M>
		extends TemplateBasedReportRendererFactory<P, M> {

	@Override
	protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(
			M model, IArgs args) throws ObjectCreationException {
		return basicCreateHTMLBasedReportRenderer(model, args);
	}

	abstract protected HTMLBasedReportRenderer basicCreateHTMLBasedReportRenderer(
			M model, IArgs args) throws ObjectCreationException;
}
