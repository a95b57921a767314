/*
 * Builds the certificate validation wizard by adding the reference-date page before handing over
 * to the base wizard's start logic.
 */
package com.rentatix.security.app.validation.standard.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.app.validation.ui.CommonCertificateValidatorWizard;

import de.obvara.tools.functor.IArgs;

public class StandardCertificateValidatorWizard extends
	CommonCertificateValidatorWizard {

	public StandardCertificateValidatorWizard(IWizardFactory producer,
			IArgs args) {
		super(producer, args);
	}

	@Override
	protected void basicStart() {
		// Added before super.basicStart, so this page is registered before anything the base start
		// adds.
		addPage(new StandardCertificateValidatorPage());
		super.basicStart();
	}

}
