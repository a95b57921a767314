/*
 * Validates a client certificate against a JKS trust store using the PKIX algorithm with
 * revocation checking enabled. init loads the trust store from the configured file. It takes the
 * password from the key provider's bytes, read as UTF-8. The file name and key provider setters
 * must therefore be called before init, unless setTrustStore supplies a store directly.
 * basicVerify builds a one-element certificate path and wraps any GeneralSecurityException as
 * AuthenticationFailed.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;

public class PkixX509CertificateCredentialVerifier
		extends CommonX509CertificateCredentialVerifier {

	private IByteProvider trustStoreKeyProvider;

	private String trustStoreFileName;

	private KeyStore trustStore;

	@Override
	protected void basicVerify(CommonAuthenticationState state,
			X509Certificate certificate) throws AuthenticationFailed {
		try {
			// A trust store without trusted certificate entries makes this constructor throw, and
			// that is reported as AuthenticationFailed.
			PKIXParameters params = new PKIXParameters(getTrustStore());
			params.setRevocationEnabled(true);
			CertPath certPath;
			certPath = CertificateFactory.getInstance("X.509")
					.generateCertPath(ListTools.with(certificate));
			CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
			cpv.validate(certPath, params);
		} catch (GeneralSecurityException e) {
			throw new AuthenticationFailed("invalid credentials", e);
		}
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	public String getTrustStoreFileName() {
		return trustStoreFileName;
	}

	public IByteProvider getTrustStoreKeyProvider() {
		return trustStoreKeyProvider;
	}

	@PostConstruct
	public void init() {
		try {
			ILocator locator = new FileLocator(getTrustStoreFileName());
			char[] password = new String(getTrustStoreKeyProvider().getBytes(),
					StandardCharsets.UTF_8).toCharArray();
			trustStore = load(locator, password);
		} catch (Exception e) {
			// Any failure while locating, decrypting or reading the store, including an unset file
			// name or key provider, aborts initialization with this exception.
			throw new IllegalArgumentException("cannot load keystore", e);
		}
	}

	protected KeyStore load(ILocator locator, char[] password)
			throws IOException, GeneralSecurityException {
		InputStream is = null;
		try {
			is = locator.getInputStream();
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(is, password);
			return keyStore;
		} finally {
			// Closing in finally releases the stream whether loading succeeds or throws.
			StreamTools.close(is);
		}
	}

	public void setTrustStore(KeyStore keyStore) {
		this.trustStore = keyStore;
	}

	public void setTrustStoreFileName(String value) {
		this.trustStoreFileName = value;
	}

	public void setTrustStoreKeyProvider(IByteProvider value) {
		this.trustStoreKeyProvider = value;
	}

}
