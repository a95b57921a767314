/*
 * Abstract base for certificate validator wizards. At construction it sets the default image to
 * "icons/certificate", and it types its subclasses as ICertificateValidatorWizard. The wizard
 * behaviour comes from CommonWizard.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public abstract class CommonCertificateValidatorWizard extends CommonWizard
		implements ICertificateValidatorWizard {

	static private final String DEFAULT_IMAGE_NAME = "icons/certificate";

	private IMessageBundle Msg = PACKAGE.Messages;

	public CommonCertificateValidatorWizard(IWizardFactory factory,
			IArgs functorParams) {
		super(factory, functorParams);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

}
