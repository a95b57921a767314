/*
 * Wizard factory that builds a ReportRendererWizard from itself and the given args; ID is its
 * class name.
 */
package com.rentatix.report.base.ui;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ReportRendererWizardFactory extends CommonDocumentWizardFactory {

	public final static String ID = ReportRendererWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ReportRendererWizard(this, args);
	}
}
