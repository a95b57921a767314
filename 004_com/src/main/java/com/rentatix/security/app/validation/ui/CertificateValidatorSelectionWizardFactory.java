/*
 * Builds CertificateValidatorSelectionWizard instances, passing itself as the factory along with
 * the given arguments. ID is the class's full name, and CertificateValidatorWizard uses it to
 * create its child wizard through WizardTools.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class CertificateValidatorSelectionWizardFactory extends
		CommonWizardFactory {

	public static final String ID = CertificateValidatorSelectionWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CertificateValidatorSelectionWizard(this, args);
	}

}
