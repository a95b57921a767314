package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.keystore.common.KeyPasswordPage;
import com.rentatix.security.device.keystore.common.KeySelectionPage;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceWizard;

import de.obvara.tools.functor.IArgs;

/**
 * The wizard of the key store signer: the signer's key ("signerIdentifier") chosen among the
 * keys of the key stores, then its password ("signerPassword").
 */
public class KeyStoreDigestSignerWizard extends KeyStoreDeviceWizard {

	public KeyStoreDigestSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/quill");
	}

	@Override
	protected void basicStart() {
		// Base pages come first; the key page must precede the password page, which asks for the
		// key chosen there.
		super.basicStart();
		KeySelectionPage keyPage = new KeySelectionPage(KeySelectionPage.ID);
		keyPage.setCertificateArgName("signerIdentifier");
		addPage(keyPage);
		KeyPasswordPage passwordPage = new KeyPasswordPage();
		// Both pages share "signerIdentifier", which ties the password to the selected key.
		passwordPage.setCertificateArgName("signerIdentifier");
		passwordPage.setPasswordArgName("signerPassword");
		addPage(passwordPage);
	}
}
