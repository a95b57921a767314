/*
 * Dispatching renderer factory for PDF output: it names the dispatch method "PDFReportRenderer"
 * and looks up the rendered document type by id from DocumentOutlet on each call.
 */
package de.obvara.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class PDFReportRendererFactory extends
		CommonReportRendererDispatcherFactory {

	public static final String ID = PDFReportRendererFactory.class.getName();

	@Override
	protected String getMethodName() {
		return "PDFReportRenderer"; //$NON-NLS-1$  
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.pdf.PDFDocumentType"); //$NON-NLS-1$
	}

}
