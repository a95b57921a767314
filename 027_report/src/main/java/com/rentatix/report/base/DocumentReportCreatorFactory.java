/*
 * Dispatching factory for report creators: it gives the inherited document dispatching logic the
 * method name ReportCreator, and ID is its class name.
 */
package com.rentatix.report.base;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

public class DocumentReportCreatorFactory extends DocumentDispatchingFactory
		implements IDocumentReportCreatorFactory {

	public final static String METHOD_REPORTCREATOR = "ReportCreator";

	public final static String ID = DocumentReportCreatorFactory.class.getName();

	@Override
	protected String getMethodName() {
		return METHOD_REPORTCREATOR;
	}

}
