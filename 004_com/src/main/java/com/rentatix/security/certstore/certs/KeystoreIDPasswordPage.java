package com.rentatix.security.certstore.certs;

import com.rentatix.security.certstore.certs.keystore.KeystoreWizard;

import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.message.IMessageBundle;

/**
 * Request a keystores ID password.
 * 
 */
public class KeystoreIDPasswordPage extends IDPasswordPage {
	/**
	 * The message bundle for localization.
	 * 
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public KeystoreIDPasswordPage() {
		super();
		setIdPasswordArgName("idPassword"); //$NON-NLS-1$
	}

	@Override
	public KeystoreWizard getWizard() {
		return (KeystoreWizard) super.getWizard();
	}

	/**
	 * Hidden unless the keystore needs a key password.
	 */
	@Override
	public boolean isHidden() {
		// Shown only when a keystore facade exists and it needs a key password; otherwise the page
		// is always hidden.
		IKeyStore keystore = getWizard().getFacade();
		if (keystore != null) {
			if (keystore.needsKeyPassword()) {
				return super.isHidden();
			}
		}
		return true;
	}

}
