/*
 * Renders HTML reports by loading a document straight from the rendered template, with no
 * conversion step in between.
 */
package com.rentatix.report.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

/**
 * A simple Report Renderer that creates HTML documents.
 * 
 */
public class ReportRendererHTML extends HTMLBasedReportRenderer {

	public ReportRendererHTML(IFactory factory) {
		super(factory);
	}

	/**
	 * The rendered template is already HTML, so it is opened as it is, with empty arguments.
	 */
	@Override
	protected IDocument renderTarget(ILocator templateLocator) throws Exception {
		return DocumentTools.createFromLocator(templateLocator, Args.create());
	}

}
