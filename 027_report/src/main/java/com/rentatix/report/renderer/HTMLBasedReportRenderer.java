/*
 * Base for renderers whose rendered template is HTML: the constructor sets the looked-up HTML
 * document type as the template type.
 */
package com.rentatix.report.renderer;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.tools.factory.IFactory;

abstract public class HTMLBasedReportRenderer extends
		TemplateBasedReportRenderer {

	protected HTMLBasedReportRenderer(IFactory factory) {
		super(factory);
		setTemplateDocumentType(DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.html.HTMLDocumentType"));
	}
}
