/*
 * Builds a keystore decryptor from an argument set. It picks the ECDH or RSA variant from the
 * algorithm of the decryptor certificate's public key. It sets the prompt, the password provider
 * and the PIN, which the device reads under "decryptorPassword". The descriptor's policy then
 * validates the decryptor, and notices are only logged as a warning. Certificates come from the
 * device's provider or the IdCertificateProvider fallback, with the decryptorStore argument passed
 * along.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class KeyStoreDecryptorFactory
		extends
		CommonSecurityApplicationFactory<KeystoreDevice, CommonKeyStoreDecryptor> {


	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/*
	 * @see
	 * de.obvara.security.app.common.CommonSecurityApplicationFactory#basicCreateApp
	 * (de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected CommonKeyStoreDecryptor basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate certificate = getCertificate(args,
					"decryptorIdentifier");
			// A failed lookup ends creation here, and the exception is wrapped like every other
			// failure below.
			if (certificate == null) {
				throw new ObjectCreationException("no decryptor certificate found");
			}
			CommonKeyStoreDecryptor decryptor;
			String algorithm = certificate.getPublicKey().getAlgorithm();
			// Keys whose algorithm PpkTools classes as ECDSA get the ECDH decryptor, and every
			// other key algorithm gets the RSA one.
			if (PpkTools.isSignatureAlgorithmECDSA(algorithm)) {
				decryptor = new ECDHKeyStoreDecryptor(getDevice(), certificate);
			} else {
				decryptor = new RSAKeyStoreDecryptor(getDevice(), certificate);
			}
			decryptor.setAuthenticationPrompt(getAuthenticationPrompt(args));
			// Set before the PIN. Both are only stored here and used at authentication.
			decryptor.setPasswordProvider(getPasswordProvider(args));
			decryptor.setAuthenticationPin(((KeystoreDevice) getDevice())
					.getSecret(args, "decryptorPassword",
							certificate));
			// A policy never blocks creation. Only a non-empty notice list is logged, at WARN
			// level, as a summary.
			ISecurityApplicationPolicy policy = getDescriptor().getPolicy();
			if (policy != null) {
				IValidationResult validationResult = policy.validate(decryptor);
				if (validationResult.getNotices().size() > 0) {
					Log.log(Level.WARN, ValidationTools.getSummary(validationResult));
				}
			}
			return decryptor;
		} catch (Exception e) {
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(
					e, ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider certificateProvider = ((KeystoreDevice) getDevice())
				.getCertificateProvider();
		// A device without its own provider falls back to IdCertificateProvider.get().
		if (certificateProvider == null) {
			certificateProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools.getCertificateProvider(args,
				CommonKeyStoreDecryptor.ARG_DECRYPTOR_STORE, certificateProvider);
	}

	/**
	 * Reports the IDecryptor interface rather than the concrete decryptor class.
	 */
	public Class getResultType() {
		return IDecryptor.class;
	}
}
