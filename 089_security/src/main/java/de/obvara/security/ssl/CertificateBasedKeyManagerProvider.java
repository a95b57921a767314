/*
 * Produces TLS key managers for one X.509 certificate and its key password. The certificate is
 * either set directly or looked up from a certificate provider using a selector. The password is
 * either set directly or computed for the certificate by a function. createKeyManagers resolves
 * both on each call and hands them to KeyManagerTools.
 */
package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.IKeyManagerProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.Function;

import javax.net.ssl.KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link IKeyManagerProvider} based on a {@link IX509PublicKeyCertificate}.
 * 
 */
public class CertificateBasedKeyManagerProvider implements IKeyManagerProvider {

	private static final Logger Log = LoggerFactory
			.getLogger(CertificateBasedKeyManagerProvider.class);

	/**
	 * Consulted only when no certificate has been set directly.
	 */
	private ICertificateProvider certificateProvider;

	private IX509PublicKeyCertificate certificate;

	/**
	 * The lookup criterion passed together with the provider to CertificateProviderTools.
	 */
	private Object selector;

	private Secret keyPassword;

	/**
	 * Consulted only when keyPassword is null, and it receives the resolved certificate.
	 */
	private Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider;

	/**
	 * @see de.obvara.tools.ssl.IKeyManagerProvider#createKeyManagers()
	 */
	public KeyManager[] createKeyManagers() throws GeneralSecurityException, IOException {
		// Resolution repeats on every call, because a looked-up certificate is not stored back
		// into the certificate field.
		IX509PublicKeyCertificate certificate = getOrCreateCertificate();
		if (certificate == null) {
			throw new IllegalArgumentException("certificate not found or invalid");
		}
		Secret tmpPassword = getKeyPassword();
		// A directly set password wins, and the function is only a fallback. If both are absent,
		// null is passed on to KeyManagerTools.
		if (tmpPassword == null && getKeyPasswordProvider() != null) {
			tmpPassword = getKeyPasswordProvider().apply(certificate);
		}
		return KeyManagerTools.createKeyManagers(certificate, tmpPassword);
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Secret getKeyPassword() {
		return keyPassword;
	}

	public Function<IX509PublicKeyCertificate, Secret> getKeyPasswordProvider() {
		return keyPasswordProvider;
	}

	protected IX509PublicKeyCertificate getOrCreateCertificate() throws IOException {
		if (getCertificate() != null) {
			return getCertificate();
		}
		try {
			// The lookup result is cast to the public-key certificate type. A null result passes
			// through, which makes createKeyManagers throw IllegalArgumentException.
			return (IX509PublicKeyCertificate) CertificateProviderTools.lookupCertificate(getCertificateProvider(),
					getSelector());
		} catch (ObjectCreationException e) {
			// Lookup failures are rethrown as IOException with the original cause attached, to
			// match the declared exceptions.
			throw new IOException("cannot find certificate", e);
		}
	}

	public Object getSelector() {
		return selector;
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	public void setKeyPassword(Secret keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyPasswordProvider(Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider) {
		this.keyPasswordProvider = keyPasswordProvider;
	}

	public void setSelector(Object selector) {
		this.selector = selector;
	}

}
