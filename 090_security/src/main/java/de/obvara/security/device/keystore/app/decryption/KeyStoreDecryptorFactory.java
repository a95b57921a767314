/*
 * Builds keystore decryptors from an argument set. The certificate is resolved under
 * "decryptorIdentifier", and its public-key algorithm decides between an ECDH and an RSA
 * decryptor. Authentication settings are applied before the decryptor is returned. The certificate
 * provider comes from the arguments, defaulting to the device's provider or IdCertificateProvider.
 */
package de.obvara.security.device.keystore.app.decryption;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link ISecurityApplicationFactory} implementation for
 * {@link CommonKeyStoreDecryptor}s.
 * 
 */
public class KeyStoreDecryptorFactory
		extends
		CommonSecurityApplicationFactory<KeystoreDevice, CommonKeyStoreDecryptor> {

	@Override
	protected CommonKeyStoreDecryptor basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate cert = getCertificate(args,
					"decryptorIdentifier"); //$NON-NLS-1$
			// A missing certificate is reported explicitly here; the catch below still passes it
			// through createTypedFromChain.
			if (cert == null) {
				throw new ObjectCreationException(
						"no decryptor certificate found");
			}
			CommonKeyStoreDecryptor app;
			// Keys that PpkTools classifies as ECDSA get ECDH; every other algorithm is handed to
			// the RSA decryptor.
			if (PpkTools.isSignatureAlgorithmECDSA(cert.getPublicKey()
					.getAlgorithm())) {
				app = new ECDHKeyStoreDecryptor(getDevice(args), cert);
			} else {
				app = new RSAKeyStoreDecryptor(getDevice(args), cert);
			}
			// Password and PIN settings are read using getArgNamePassword's "decryptorPassword".
			initAuthentication(app, cert, args);
			return app;
		} catch (Exception e) {
			throw ExceptionTools
					.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	protected String getArgNamePassword() {
		return "decryptorPassword"; //$NON-NLS-1$
	}

	@Override
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Same provider choice as the signer factory, but keyed by ARG_DECRYPTOR_STORE.
		ICertificateProvider defaultProvider = getDevice(args)
				.getCertificateProvider();
		if (defaultProvider == null) {
			defaultProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools
				.getCertificateProvider(args,
						CommonKeyStoreDecryptor.ARG_DECRYPTOR_STORE,
						defaultProvider);
	}

	@SuppressWarnings("rawtypes")
	public Class getResultType() {
		return IDecryptor.class;
	}
}
