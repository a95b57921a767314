package com.rentatix.security.device.keystore.encryption;

import com.rentatix.security.device.common.decryption.IStageEncryptor;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceProcessorFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Factory of the key store's {@link IStageEncryptor}: the recipients of an encryption, chosen
 * among the certificates of the certificate store ({@link KeyStoreEncryptor}).
 */
public class KeyStoreEncryptorFactory extends KeyStoreDeviceProcessorFactory {

	public static final String ID = KeyStoreEncryptorFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new KeyStoreEncryptor(this);
	}

	@Override
	public Class getResultType() {
		return IStageEncryptor.class;
	}
}
