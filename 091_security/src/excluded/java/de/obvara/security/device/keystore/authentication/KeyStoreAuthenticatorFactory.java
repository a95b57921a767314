/*
 * Creates a KeyStoreAuthenticator for a keystore device from an argument set. The signer
 * certificate is looked up under "signerIdentifier", and the PIN is the device's secret for
 * "signerPassword" and that certificate. The certificate path is extended unless the arguments
 * turn this off. Lookups use the device's certificate provider, or IdCertificateProvider as a
 * fallback, together with the signerStore argument.
 */
package de.obvara.security.device.keystore.authentication;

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

public class KeyStoreAuthenticatorFactory
		extends
		CommonSecurityApplicationFactory<KeystoreDevice, KeyStoreAuthenticator> {


	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/*
	 * @see
	 * de.obvara.security.app.common.CommonSecurityApplicationFactory#basicCreateApp
	 * (de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected KeyStoreAuthenticator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		// Any exception in these steps is converted by ExceptionTools into an
		// ObjectCreationException taken from its cause chain.
		try {
			IX509PublicKeyCertificate certificate = getCertificate(args,
					"signerIdentifier");
			KeyStoreAuthenticator authenticator = new KeyStoreAuthenticator(
					getDevice(), certificate);
			// The device receives the args, the argument name and the certificate, so it can
			// choose the secret for this signer.
			authenticator.setAuthenticationPin(((KeystoreDevice) getDevice()).getSecret(args, "signerPassword", certificate));
			authenticator.setAuthenticationPrompt(getAuthenticationPrompt(args));
			if (isIncludeCertificatePath(args)) {
				// Runs after the PIN and prompt are set, on the path that starts with the signer
				// certificate alone.
				authenticator.buildCertificatePath();
			}
			return authenticator;
		} catch (Exception e) {
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(
					e, ObjectCreationException.class);
		}
	}


	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider certificateProvider = ((KeystoreDevice) getDevice())
				.getCertificateProvider();
		// A device without its own certificate provider falls back to IdCertificateProvider.get().
		if (certificateProvider == null) {
			certificateProvider = IdCertificateProvider.get();
		}
		// CertificateProviderTools makes the final choice from the args, the signerStore argument
		// name and this fallback.
		return CertificateProviderTools.getCertificateProvider(args,
				KeyStoreAuthenticator.ARG_SIGNER_STORE, certificateProvider);
	}

	public Class<KeyStoreAuthenticator> getResultType() {
		return KeyStoreAuthenticator.class;
	}

	protected boolean isIncludeCertificatePath(IArgs args) {
		// "includeCertificatePath" decides when present. Otherwise "includeCertificateChain"
		// decides, and if neither is given the result is true. For example, only
		// includeCertificateChain=false gives false, and adding includeCertificatePath=true gives
		// true.
		return ArgTools.getBool(args, "includeCertificatePath", ArgTools.getBool(args, "includeCertificateChain",
				true));
	}

}
