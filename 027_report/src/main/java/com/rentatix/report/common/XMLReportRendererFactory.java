/*
 * Renderer dispatcher factory for XML output: getMethodName returns "XMLReportRenderer", and the
 * rendered document type is looked up by name through DocumentOutlet on every call.
 */
package com.rentatix.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class XMLReportRendererFactory extends
		CommonReportRendererDispatcherFactory {
	public static final String ID = XMLReportRendererFactory.class.getName();

	protected String getMethodName() {
		return "XMLReportRenderer";
	}

	/**
	 * @return the rendered document type is XMLDocument
	 */
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.xml.XMLDocumentType");
	}
}
