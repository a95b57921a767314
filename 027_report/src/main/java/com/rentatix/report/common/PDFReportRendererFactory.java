/*
 * Renderer dispatcher factory for PDF output: getMethodName returns "PDFReportRenderer", and the
 * rendered document type is looked up by name through DocumentOutlet on every call.
 */
package com.rentatix.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class PDFReportRendererFactory extends
		CommonReportRendererDispatcherFactory {
	public static final String ID = PDFReportRendererFactory.class.getName();

	protected String getMethodName() {
		return "PDFReportRenderer";
	}

	/**
	 * @return the rendered document type is PDFDocument
	 */
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.pdf.PDFDocumentType");
	}
}
