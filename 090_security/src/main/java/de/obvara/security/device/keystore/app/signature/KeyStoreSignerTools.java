package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.KeyStore;

public class KeyStoreSignerTools {

	/**
	 * Create a key store based signer based on keystore. You will use this to
	 * create own signers from public and private keys loaded from a keystore.
	 */
	public static ISigner createKeyStoreSigner(KeyStore keyStore, String alias)
			throws SecurityApplicationException {
		try {
			KeyStoreCertificateProvider provider = new KeyStoreCertificateProvider(
					keyStore);
			IX509PublicKeyCertificate signerCertificate = (IX509PublicKeyCertificate) provider
					.getCertificate(alias);
			IArgs args = Args.create();
			// The same key that KeyStoreSignerFactory reads the signer certificate from.
			args.put("signerIdentifier", signerCertificate);
			String id = ISigner.class.getName();
			return (ISigner) DeviceTools
					.getDefaultDevice(KeystoreDeviceProvider.class)
					.createApplication(id, args);
		} catch (Exception ex) {
			throw new SecurityApplicationException(ex);
		}
	}

}
