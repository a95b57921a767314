/*
 * Serves X.509 certificates from a keystore file, selected by issuer name and serial number.
 * Setters for the file name and key provider must run before init. init opens the file and loads
 * the keystore with the provider's bytes wrapped in a Secret. lookupItem returns null for a null
 * key; otherwise it casts the key to X509CertificateLookupKey and calls getCertificate.
 * getCertificate builds a selector from issuer and serial and returns the first match as a Java
 * certificate.
 */
package de.obvara.cloudsuite.gears.model.entity.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

/**
 * Dao for X509 certificates
 *
 */
@SuppressWarnings("nls")
public class KeyStoreX509CertificateDao implements IX509CertificateDao {

	private IByteProvider keyStoreKeyProvider;

	private String keyStoreFileName;

	/**
	 * Set only by init; before that, any lookup fails on this null reference.
	 */
	private IKeyStore keyStore;

	public java.security.cert.X509Certificate getCertificate(X500Principal issuer, BigInteger serial)
			throws IOException {
		ICertificateProvider provider = keyStore.getCertificateProvider();
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setIssuer(issuer);
		selector.setSerialNumber(serial);
		Iterator<IX509Certificate> i = provider.lookupCertificates(selector);
		// An empty result raises IOException, and extra matches after the first are ignored.
		if (!i.hasNext()) {
			throw new IOException("not found");
		}
		try {
			// The match is cast to a public-key certificate before conversion; a conversion error
			// is rethrown as IOException.
			return ((IX509PublicKeyCertificate) i.next()).toJavaCertificate();
		} catch (CertificateException e) {
			throw new IOException(e);
		}
	}

	public String getKeyStoreFileName() {
		return keyStoreFileName;
	}

	public IByteProvider getKeyStoreKeyProvider() {
		return keyStoreKeyProvider;
	}

	@PostConstruct
	public void init() {
		try {
			ILocator locator = new FileLocator(getKeyStoreFileName());
			keyStore = KeyStoreFactory.get().create(locator);
			Secret keyStoreSecret = Secret.hide(getKeyStoreKeyProvider().getBytes());
			keyStore.load(keyStoreSecret);
		} catch (Exception e) {
			// Every load error, including a null key provider, is turned into an unchecked
			// exception so that startup of the bean stops here.
			throw new IllegalArgumentException("cannot load keystore", e);
		}
	}

	@Override
	public java.security.cert.X509Certificate lookupItem(Object key) throws IOException {
		// Returning early means a null key gives null rather than an exception.
		if (key == null) {
			return null;
		}
		X509CertificateLookupKey x509key = (X509CertificateLookupKey) key;
		return getCertificate(x509key.getIssuer(), x509key.getSerial());
	}

	public void setKeyStoreFileName(String value) {
		this.keyStoreFileName = value;
	}

	public void setKeyStoreKeyProvider(IByteProvider value) {
		keyStoreKeyProvider = value;
	}

}
