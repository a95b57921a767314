/*
 * Resolves a certificate and a private key from a JKS keystore entry named by the inherited alias.
 * getKeyStore first asks the registered keystore outlet for a store that matches the resolved
 * file, then falls back to building one from the locator. getCertificate caches the certificate it
 * loads, while getPrivateKey opens the store again on every call.
 */
package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.outlet.IKeyStoreOutlet;
import de.obvara.security.keystore.outlet.KeyStoreOutlet;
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

/**
 * A resolver for the <em>Java KeyStore</em> (JKS).
 */
public class JKSResolver extends AliasBasedResolver implements ICertificateResolver, IPrivateKeyResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public JKSResolver() {
		super();
	}

	public JKSResolver(ILocator locator, String alias) {
		super(locator);
		setAlias(alias);
	}

	public JKSResolver(String path, String alias) {
		super(path);
		setAlias(alias);
	}

	/**
	 * @see ICertificateResolver#getCertificate()
	 */
	@Override
	synchronized public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		// Only a non-null certificate is cached, so a null from loadCertificate leads to a fresh
		// load on the next call.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected KeyStore getKeyStore() throws GeneralSecurityException, IOException {
		KeyStore ks = null;
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		if (outlet != null) {
			ks = outlet.lookupKeyStore(getResolvedFile(), "JKS");
		}
		// Covers both a missing outlet and an outlet that has no store for this file. The fallback
		// store is created with a null password.
		if (ks == null) {
			ks = KeyStoreTools.createJavaKeyStore(getLocator(), "JKS", (char[]) null);
		}
		return ks;
	}

	/**
	 * SPI: load the private key from keystore.
	 */
	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		KeyStore ks = getKeyStore();
		if (ks == null) {
			return null;
		}
		// KeyStore.getKey returns null when the alias has no key entry. A key under the alias that
		// is not a private key fails the cast with a ClassCastException.
		return (PrivateKey) ks.getKey(getAlias(), CryptoTools.getChars(password));
	}

	protected IX509Certificate loadCertificate() throws GeneralSecurityException, IOException {
		KeyStore ks = getKeyStore();
		if (ks == null) {
			return null;
		}
		// The certificate is read from the same alias that getPrivateKey uses, so both come from
		// one entry.
		X509Certificate jdkCert = (X509Certificate) ks.getCertificate(getAlias());
		return CertificateTools.wrapJavaCert(jdkCert);
	}
}
