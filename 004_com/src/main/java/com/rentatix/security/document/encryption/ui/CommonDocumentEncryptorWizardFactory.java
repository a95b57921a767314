package com.rentatix.security.document.encryption.ui;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;

/**
 * Base of factories creating encryption wizards for a document.
 */
public abstract class CommonDocumentEncryptorWizardFactory extends CommonDocumentWizardFactory {

	/**
	 * Subclasses create the wizard and name the target encryptor factory, as the PKCS#7 wizard
	 * factory does.
	 */
	protected CommonDocumentEncryptorWizardFactory() {
		super();
	}
}
