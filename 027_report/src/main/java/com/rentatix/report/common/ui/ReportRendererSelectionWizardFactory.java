/*
 * Wizard factory that creates a ReportRendererSelectionWizard from the given args; its public ID
 * constant holds the class name.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * A Factory to {@link ReportRendererSelectionWizard} instances
 */
public class ReportRendererSelectionWizardFactory extends CommonWizardFactory {

	public static final String ID = ReportRendererSelectionWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new ReportRendererSelectionWizard(this, args);
	}

}
