/*
 * Renders text reports: the rendered template is parsed as HTML, turned into plain text and
 * wrapped in a new document named after the evaluated report name.
 */
package com.rentatix.report.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;

import net.htmlparser.jericho.Renderer;
import net.htmlparser.jericho.Source;

/**
 * A simple Report Renderer that creates text documents.
 * 
 */
public class ReportRendererText extends TemplateBasedReportRenderer {

	public ReportRendererText(IFactory factory) {
		super(factory);
		setTemplateDocumentType(DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.text.TextDocumentType"));
	}

	@Override
	protected IDocument renderTarget(ILocator templateLocator) throws Exception {
		// The Jericho parser reads the template markup, and its Renderer produces the plain-text
		// form, breaking lines at 120 characters.
		Source templateSource = new Source(templateLocator.getInputStream());
		Renderer renderer = new Renderer(templateSource);
		renderer.setMaxLineLength(120);

		// The text lives only in memory; its name is the evaluated report name plus ".txt", so a
		// report name evaluating to "sales" gives "sales.txt".
		ILocator targetLocator = new StringLocator(renderer.toString(),
				getReportNameEvaluated() + ".txt");
		return DocumentTools.createFromLocator(targetLocator, Args.create());
	}

}
