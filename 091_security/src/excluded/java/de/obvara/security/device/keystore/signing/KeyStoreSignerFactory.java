/*
 * Builds keystore signers from an argument map. It resolves the signer certificate and picks the
 * ECDSA or RSA signer from the public key's algorithm. It then sets the signature label, PIN and
 * prompt, and builds the full certificate path when asked. Every failure reaches the caller as
 * ObjectCreationException.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class KeyStoreSignerFactory extends CommonSecurityApplicationFactory<KeystoreDevice, CommonKeyStoreSigner> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	public KeyStoreSignerFactory() {
		super();
	}

	@Override
	protected CommonKeyStoreSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate signerCertificate = getCertificate(args, "signerIdentifier");
			// A certificate lookup that finds nothing is treated as failure, since no signer can
			// exist without a key.
			if (signerCertificate == null) {
				throw new ObjectCreationException("no signer certificate found");
			}
			CommonKeyStoreSigner keyStoreSigner;
			// Only an ECDSA algorithm name selects the ECDSA signer; every other key algorithm
			// falls through to the RSA signer.
			if (PpkTools.isSignatureAlgorithmECDSA(signerCertificate.getPublicKey()
					.getAlgorithm())) {
				keyStoreSigner = new ECDSAKeyStoreSigner(getDevice(), signerCertificate);
			} else {
				keyStoreSigner = new RSAKeyStoreSigner(getDevice(), signerCertificate);
			}
			keyStoreSigner.setSignatureLabel(
					ArgTools.getString(args, "signatureLabel", ""));
			keyStoreSigner
					.setAuthenticationPin(getDevice().getSecret(args, "signerPassword", signerCertificate));
			keyStoreSigner.setAuthenticationPrompt(getAuthenticationPrompt(args));
			// Replaces the constructor's one-element path with the built chain.
			if (isIncludeCertificatePath(args)) {
				keyStoreSigner.buildCertificatePath();
			}
			return keyStoreSigner;
		} catch (Exception e) {
			// Also catches the ObjectCreationException thrown above, so every failure passes
			// through createTypedFromChain.
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Falls back to the IdCertificateProvider instance when the device has no certificate
		// provider of its own.
		ICertificateProvider defaultCertificateProvider = getDevice()
				.getCertificateProvider();
		if (defaultCertificateProvider == null) {
			defaultCertificateProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools.getCertificateProvider(args, CommonKeyStoreSigner.ARG_SIGNER_STORE,
				defaultCertificateProvider);
	}

	@Override
	public Class<CommonKeyStoreSigner> getResultType() {
		return CommonKeyStoreSigner.class;
	}

	/**
	 * "includeCertificatePath" wins when set; otherwise "includeCertificateChain" decides, and
	 * with neither the result is true. Example: only includeCertificateChain=false gives false.
	 */
	public boolean isIncludeCertificatePath(IArgs args) {
		return ArgTools.getBool(args, "includeCertificatePath",
				ArgTools.getBool(args, "includeCertificateChain", true));
	}

}
