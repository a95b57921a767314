/*
 * Wizard factory whose ID is its class name; GenericDocumentReportCreatorWizard passes that ID to
 * WizardTools to create a ReportModelSelectionWizard from the given args.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * A Factory to {@link ReportModelSelectionWizard} instances
 */
public class ReportModelSelectionWizardFactory extends CommonWizardFactory {

	public static final String ID = ReportModelSelectionWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new ReportModelSelectionWizard(this, args);
	}

}
