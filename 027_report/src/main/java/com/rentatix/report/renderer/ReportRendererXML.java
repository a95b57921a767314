package com.rentatix.report.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

/**
 * A simple Report Renderer that creates XML documents.
 * 
 */
public class ReportRendererXML extends TemplateBasedReportRenderer {

	public ReportRendererXML(IFactory factory) {
		super(factory);
		// The template type is looked up by name in the document registry, and templates are
		// handled as that type.
		setTemplateDocumentType(DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.xml.XMLDocumentType"));
	}

	/**
	 * Nothing is substituted: the template is loaded as a new document and returned.
	 */
	@Override
	protected IDocument renderTarget(ILocator templateLocator) throws Exception {
		// The rendered template is the XML report as is.
		return DocumentTools.createFromLocator(templateLocator, Args.create());
	}

}
