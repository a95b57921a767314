package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceWizardFactory;
import com.rentatix.security.device.keystore.signing.KeyStoreDigestSignerFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the {@link KeyStoreDigestSignerWizard} for the key store signer factory.
 */
public class KeyStoreDigestSignerWizardFactory extends KeyStoreDeviceWizardFactory {

	public static final String ID = KeyStoreDigestSignerWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call builds a new wizard bound to this factory and the given args.
		return new KeyStoreDigestSignerWizard(this, args);
	}

	/**
	 * Ties this wizard to the signer factory whose signer it configures.
	 */
	public String getTargetFactoryId() {
		// This is the signer factory's class name, as its ID is defined.
		return KeyStoreDigestSignerFactory.ID;
	}
}
