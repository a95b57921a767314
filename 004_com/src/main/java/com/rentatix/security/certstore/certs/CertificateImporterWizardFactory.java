/*
 * Creates CertificateImporterWizard instances, using its own class name as ID, and names
 * CertificateImporterFactory.ID as its target factory id.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateImporterWizardFactory extends CommonWizardFactory {

	public static final String ID = CertificateImporterWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new CertificateImporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return CertificateImporterFactory.ID;
	}

}
