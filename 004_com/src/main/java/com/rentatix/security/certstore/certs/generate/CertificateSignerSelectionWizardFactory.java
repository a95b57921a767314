/*
 * Creates a CertificateSignerSelectionWizard for the given args;
 * GeneratedCertificateImporterWizard passes ID, the class name, to WizardTools.createWizard to get
 * it.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class CertificateSignerSelectionWizardFactory extends CommonWizardFactory {
	public static final String ID = CertificateSignerSelectionWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CertificateSignerSelectionWizard(this, args);
	}
}
