package com.rentatix.security.method.pkcs7.encryption.ui;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.app.encryption.ui.DeviceBasedDocumentEncryptorWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;

/**
 * Encryption wizard of the PKCS#7 envelope: the pages of the chosen stage encryptor (for the key
 * store the recipient certificates).
 */
public class Pkcs7DocumentEncryptorWizard extends DeviceBasedDocumentEncryptorWizard {

	public Pkcs7DocumentEncryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	public IProcessor getProcessor() {
		// The application subject must be an IProcessor when the wizard asks for it; otherwise the
		// cast throws ClassCastException.
		return (IProcessor) ApplicationTools.getApplicationSubject();
	}
}
