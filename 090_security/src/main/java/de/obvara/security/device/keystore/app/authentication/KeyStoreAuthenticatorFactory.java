/*
 * Builds KeyStoreAuthenticator instances from an argument set. The signer certificate is resolved
 * under "signerIdentifier" through a provider chosen from the device or arguments, then passed to
 * a new authenticator together with the device. Authentication settings are applied, and the full
 * certificate chain is attached unless the arguments turn it off. Any failure along the way is
 * rethrown as an ObjectCreationException.
 */
package de.obvara.security.device.keystore.app.authentication;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link ISecurityApplicationFactory} implementation for
 * {@link KeyStoreAuthenticator}s.
 * 
 */
public class KeyStoreAuthenticatorFactory
		extends
		CommonSecurityApplicationFactory<KeystoreDevice, KeyStoreAuthenticator> {
	@Override
	protected KeyStoreAuthenticator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			// The inherited lookup consults getCertificateProvider below, so the store argument
			// decides where the identifier is searched.
			IX509PublicKeyCertificate cert = getCertificate(args,
					"signerIdentifier"); //$NON-NLS-1$
			KeyStoreAuthenticator app = new KeyStoreAuthenticator(
					getDevice(args), cert);
			// Applies authentication settings, including the password read under
			// getArgNamePassword, before the app is handed out.
			initAuthentication(app, cert, args);
			if (isIncludeCertificatePath(args)) {
				app.buildCertificatePath();
			}
			return app;
		} catch (Exception e) {
			// Converts whatever was thrown into an ObjectCreationException taken from or built on
			// the exception chain.
			throw ExceptionTools
					.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	protected String getArgNamePassword() {
		return "signerPassword"; //$NON-NLS-1$
	}

	@Override
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// The device's own certificate provider is the default, with IdCertificateProvider as the
		// fallback when the device has none; an entry under ARG_SIGNER_STORE in the arguments is
		// looked up with that default.
		ICertificateProvider defaultProvider = getDevice(args)
				.getCertificateProvider();
		if (defaultProvider == null) {
			defaultProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools
				.getCertificateProvider(args,
						KeyStoreAuthenticator.ARG_SIGNER_STORE,
						defaultProvider);
	}

	public Class<KeyStoreAuthenticator> getResultType() {
		return KeyStoreAuthenticator.class;
	}

	/**
	 * The first lookup's result is the default of the second, so "includeCertificatePath"
	 * overrides "includeCertificateChain". For example, Chain=false alone gives false, Chain=false
	 * with Path=true gives true, and neither set gives true.
	 */
	protected boolean isIncludeCertificatePath(IArgs args) {
		boolean value = ArgTools.getBoolStrict(args,
				"includeCertificateChain", true); //$NON-NLS-1$
		value = ArgTools.getBoolStrict(args, "includeCertificatePath", //$NON-NLS-1$
				value);
		return value;
	}

}
