/*
 * Resolves a certificate and a private key from a PEM keystore without using an alias: both
 * lookups take the first alias the store enumerates. getKeyStore tries the registered outlet for
 * the resolved file, then builds a store from the locator with a null password. The certificate is
 * cached after its first non-null load, while the private key is looked up anew on each call.
 */
package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.outlet.IKeyStoreOutlet;
import de.obvara.security.keystore.outlet.KeyStoreOutlet;
import de.obvara.security.virtualkeystore.core.CommonResolver;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.security.KeyStoreTools;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A resolver for the <em>PEM KeyStore</em>.
 */
public class PEMResolver extends CommonResolver implements ICertificateResolver, IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public PEMResolver() {
		super();
	}

	public PEMResolver(ILocator locator) {
		super(locator);
	}

	public PEMResolver(String path) {
		super(path);
	}

	/**
	 * @see ICertificateResolver#getCertificate()
	 */
	@Override
	synchronized public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		// A null certificate is not cached, so each later call loads again until one is found.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected KeyStore getKeyStore() throws GeneralSecurityException, IOException {
		KeyStore ks = null;
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		if (outlet != null) {
			ks = outlet.lookupKeyStore(getResolvedFile(), "PEM");
		}
		if (ks == null) {
			ks = KeyStoreTools.createJavaKeyStore(getLocator(), "PEM", (char[]) null);
		}
		return ks;
	}

	/**
	 * Load the private key from keystore.
	 * 
	 * @param password
	 *            The password to use
	 *            
	 * @return the private key if available
	 */
	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		KeyStore keystore = getKeyStore();
		if (keystore == null) {
			return null;
		}
		// Only the first alias is used and any further entries are ignored. An empty store gives
		// null.
		Enumeration<String> e = keystore.aliases();
		if (e.hasMoreElements()) {
			String alias = e.nextElement();
			// The Secret is turned into a char array for KeyStore.getKey. An entry holding a key
			// that is not a private key fails the cast.
			return (PrivateKey) keystore.getKey(alias, CryptoTools.getChars(password));
		}
		return null;
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException, IOException {
		KeyStore keystore = getKeyStore();
		if (keystore == null) {
			return null;
		}
		Enumeration<String> e = keystore.aliases();
		if (e.hasMoreElements()) {
			// Follows the same first-alias rule as getPrivateKey, so both refer to the same entry
			// as long as the store lists its aliases in the same order.
			String alias = e.nextElement();
			X509Certificate jdkCert = (X509Certificate) keystore.getCertificate(alias);
			return CertificateTools.wrapJavaCert(jdkCert);
		}
		return null;
	}
}
