/*
 * Renderer dispatcher factory for HTML output: getMethodName returns "HTMLReportRenderer", and the
 * rendered document type is looked up by its type name through DocumentOutlet on every call.
 */
package com.rentatix.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class HTMLReportRendererFactory extends
		CommonReportRendererDispatcherFactory {
	public static final String ID = HTMLReportRendererFactory.class.getName();

	protected String getMethodName() {
		return "HTMLReportRenderer";
	}

	/**
	 * @return the rendered document type is HTMLDocument
	 */
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.html.HTMLDocumentType");
	}
}
