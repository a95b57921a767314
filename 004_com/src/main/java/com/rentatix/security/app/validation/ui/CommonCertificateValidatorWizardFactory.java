/*
 * Abstract base for certificate validator wizard factories. It joins CommonWizardFactory with the
 * ICertificateValidatorWizardFactory type, and its ID is the abstract class's full name.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

public abstract class CommonCertificateValidatorWizardFactory extends
		CommonWizardFactory implements ICertificateValidatorWizardFactory {

	public static final String ID = CommonCertificateValidatorWizardFactory.class
			.getName();

}
