/*
 * Dispatching renderer factory for HTML output: it names the dispatch method "HTMLReportRenderer"
 * and looks up the rendered document type by id from DocumentOutlet on each call.
 */
package de.obvara.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class HTMLReportRendererFactory extends
		CommonReportRendererDispatcherFactory {

	public static final String ID = HTMLReportRendererFactory.class.getName();

	@Override
	protected String getMethodName() {
		return "HTMLReportRenderer"; //$NON-NLS-1$  
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.html.HTMLDocumentType"); //$NON-NLS-1$
	}

}
