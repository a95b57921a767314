package com.rentatix.security.device.keystore.decryption;

import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.common.PasswordProvider;
import com.rentatix.security.device.common.decryption.CommonStageDecryptorFactory;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory to create {@link IDecryptor}s of the key store device for the stage: the decryptor of
 * the key store device that holds the certificate "decryptorIdentifier" (of the certificate
 * provider "decryptorStore"), else of the default key store device. The key's password is
 * "decryptorPassword", else the stage asks for it ({@link PasswordProvider}).
 */
public class KeyStoreDecryptorFactory extends CommonStageDecryptorFactory
		implements ICertificateSupportProcessorFactory {

	/**
	 * Instance creation and the certificate lookup are both delegated to the device's own factory.
	 */
	private final de.obvara.security.device.keystore.processor.KeyStoreDecryptorFactory delegate = new de.obvara.security.device.keystore.processor.KeyStoreDecryptorFactory();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Works on a copy, so the default password provider never appears in the caller's args.
		IArgs tmpArgs = args.copy();
		// A provider given by the caller wins; only a missing or null one is replaced by the
		// stage's PasswordProvider.
		if (tmpArgs.get("passwordProvider", null) == null) { //$NON-NLS-1$
			tmpArgs.put("passwordProvider", new PasswordProvider()); //$NON-NLS-1$
		}
		return delegate.createInstance(tmpArgs);
	}

	/**
	 * The certificates of the key stores whose private key is accessible and that may decrypt.
	 */
	@Override
	public ICertificateProvider getAvailableCertificates() {
		return delegate.getCertificateProvider();
	}
}
