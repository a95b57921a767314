/*
 * Creates a signer for one alias of a given KeyStore. It wraps the store in a certificate
 * provider, looks up the alias's certificate and puts it under "signerIdentifier", the key the
 * factory reads. It then asks the default keystore device for an ISigner application. Any failure
 * is wrapped in SecurityApplicationException.
 */
package de.obvara.security.device.keystore.signing;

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

	static public ISigner createKeyStoreSigner(KeyStore store, String alias)
			throws SecurityApplicationException {
		try {
			KeyStoreCertificateProvider certProvider = new KeyStoreCertificateProvider(
					store);
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) certProvider
					.getCertificate(alias);
			IArgs args = Args.create();
			args.put("signerIdentifier", cert);
			// The class name of ISigner serves as the application type requested from the device.
			String type = ISigner.class.getName();
			return (ISigner) DeviceTools.getDefaultDevice(KeystoreDeviceProvider.class).createApplication(type,
					args);
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

}
