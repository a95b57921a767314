/*
 * Wizard for choosing the CRLs to update, with the certificate icon and one selection page added
 * after the base start.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

public class UpdateCRLsWizard extends CommonWizard {

	public UpdateCRLsWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new SelectCRLsPage());
	}
}
