/*
 * Reads a certificate from a PKCS#7 store and picks it by the inherited alias. loadCertificate
 * first asks the registered keystore outlet for a store that matches the resolved file. Otherwise
 * it loads one from the locator's stream through a named provider. getCertificate keeps the result
 * once it is non-null.
 */
package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.outlet.IKeyStoreOutlet;
import de.obvara.security.keystore.outlet.KeyStoreOutlet;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * A resolver for the <em>PKCS#7</em> KeyStore.
 */
public class PKCS7Resolver extends AliasBasedResolver implements ICertificateResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public PKCS7Resolver() {
		super();
	}

	public PKCS7Resolver(ILocator locator, String alias) {
		super(locator);
		setAlias(alias);
	}

	public PKCS7Resolver(String path, String alias) {
		super(path);
		setAlias(alias);
	}

	/**
	 * @see ICertificateResolver#getCertificate()
	 */
	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		// Only a non-null certificate is cached, so a null result is loaded again on the next
		// call.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException, IOException {
		KeyStore ks = null;
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		if (outlet != null) {
			ks = outlet.lookupKeyStore(getResolvedFile(), "PKCS#7");
		}
		if (ks == null) {
			// The store type "PKCS#7" is requested from the provider named "obvara", so that
			// provider must be registered.
			ks = KeyStore.getInstance("PKCS#7", "obvara");
			// The store is loaded with no password. The stream is closed in the finally block
			// whether loading succeeds or throws.
			InputStream fIn = getLocator().getInputStream();
			try {
				ks.load(fIn, null);
			} finally {
				StreamTools.close(fIn);
			}
		}
		// KeyStore.getCertificate returns null when the alias names no entry in the store.
		X509Certificate jdkCert = (X509Certificate) ks.getCertificate(getAlias());
		return CertificateTools.wrapJavaCert(jdkCert);
	}
}
