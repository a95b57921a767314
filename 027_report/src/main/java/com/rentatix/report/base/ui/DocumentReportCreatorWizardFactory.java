/*
 * Wizard dispatching factory that CreateReportAction runs through ID; it gives the inherited
 * dispatcher the method name ReportCreatorWizard and reports no target factory.
 */
package com.rentatix.report.base.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.tools.factory.IFactory;

public class DocumentReportCreatorWizardFactory extends
		DocumentDispatchingFactory implements IWizardFactory {

	public final static String METHOD_REPORTCREATORWIZARD = "ReportCreatorWizard";

	public final static String ID = DocumentReportCreatorWizardFactory.class.getName();

	@Override
	protected String getMethodName() {
		return METHOD_REPORTCREATORWIZARD;
	}

	@Override
	public IFactory getTargetFactory() {
		return null;
	}

}
