/*
 * Creates StandardCertificateValidatorWizard instances, passing itself as producer together with
 * the creation args. getTargetFactoryId reports the ID of StandardCertificateValidatorFactory.
 */
package com.rentatix.security.app.validation.standard.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.app.validation.standard.StandardCertificateValidatorFactory;
import com.rentatix.security.app.validation.ui.CommonCertificateValidatorWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class StandardCertificateValidatorWizardFactory extends
	CommonCertificateValidatorWizardFactory {

	public StandardCertificateValidatorWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new StandardCertificateValidatorWizard(this, args);
	}

	/**
	 * Returns the class-name ID that StandardCertificateValidatorFactory exposes, naming the
	 * factory this wizard's choices are meant for.
	 */
	public String getTargetFactoryId() {
		return StandardCertificateValidatorFactory.ID;
	}

}
