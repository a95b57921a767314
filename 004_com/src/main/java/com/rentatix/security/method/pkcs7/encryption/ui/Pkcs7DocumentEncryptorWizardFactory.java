package com.rentatix.security.method.pkcs7.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.document.encryption.ui.CommonDocumentEncryptorWizardFactory;
import com.rentatix.security.method.pkcs7.encryption.PKCS7DocumentEncryptorFactory;

import de.obvara.tools.functor.IArgs;

/**
 * A factory for creating Pkcs7DocumentEncryptorWizard objects.
 */
public class Pkcs7DocumentEncryptorWizardFactory extends CommonDocumentEncryptorWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new Pkcs7DocumentEncryptorWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		// Binds this wizard to the PKCS#7 encryptor by its ID, which is the factory's class name.
		// Renaming that class changes the ID.
		return PKCS7DocumentEncryptorFactory.ID;
	}
}
