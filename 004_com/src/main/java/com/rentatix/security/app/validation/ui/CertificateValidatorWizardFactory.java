/*
 * Builds CertificateValidatorWizard instances, passing itself as the factory along with the given
 * arguments. ID is the class's full name and is the key under which this factory can be looked up.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateValidatorWizardFactory extends CommonWizardFactory {

	public static final String ID = CertificateValidatorWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new CertificateValidatorWizard(this, args);
	}

}
