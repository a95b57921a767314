/*
 * Creates the certificate import wizard and names KeystoreCertificateImporterFactory, by its ID,
 * as the factory whose importers the wizard drives.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class KeystoreCertificateImporterWizardFactory extends CommonWizardFactory {

	public KeystoreCertificateImporterWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs pArgs) {
		return new KeystoreCertificateImporterWizard(this, pArgs);
	}

	protected String getTargetFactoryId() {
		return KeystoreCertificateImporterFactory.ID;
	}

}
