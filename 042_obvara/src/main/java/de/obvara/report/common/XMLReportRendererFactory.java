/*
 * Dispatching renderer factory for XML output: it names the dispatch method "XMLReportRenderer"
 * and looks up the rendered document type by id from DocumentOutlet on each call.
 */
package de.obvara.report.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;

public class XMLReportRendererFactory extends
		CommonReportRendererDispatcherFactory {

	public static final String ID = XMLReportRendererFactory.class.getName();

	@Override
	protected String getMethodName() {
		return "XMLReportRenderer"; //$NON-NLS-1$  
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.xml.XMLDocumentType"); //$NON-NLS-1$
	}

}
