/*
 * Creates the identity import wizard and names KeystoreIDCertificateImporterFactory's ID as its
 * target, which links the wizard to that importer.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class KeystoreIDCertificateImporterWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new KeystoreIDCertificateImporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return KeystoreIDCertificateImporterFactory.ID;
	}
}
