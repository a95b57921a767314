/*
 * Supplies a dispatching factory for document report creators whose only specialization is the
 * method name "ReportCreator" handed to the inherited dispatching logic; ID holds the class name.
 */
package de.obvara.report.base;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * The standard implementation of a factory to create IDocumentReportCreator
 * instances.
 * 
 */
public class DocumentReportCreatorFactory extends
		DocumentDispatchingFactory implements IDocumentReportCreatorFactory {
	public static final String METHOD_REPORTCREATOR = "ReportCreator";

	public static final String ID = DocumentReportCreatorFactory.class
			.getName();

	@Override
	protected String getMethodName() {
		return METHOD_REPORTCREATOR;
	}

}
