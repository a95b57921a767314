/*
 * Presents the signer's certificate as a key store with a single entry. The alias is the decimal
 * serial number of the first certificate in the signer's certificate path, and lookups by any
 * other alias give null or false. Key lookups return a shared marker key that has no encoded form,
 * and the signature SPI in this package accepts only that key in initSign. The certificate chain
 * is converted from the signer's path on each call, and all write, delete, load and store
 * operations do nothing.
 */
package de.obvara.security.jca.conversationsigner;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.SingleObjectEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Implementation of a java keystore that returns one certificate and wrapping
 * key with it's enclosing certificate chain. The private key returned is a
 * capsule referencing the underlying private key held by a conversation
 * provider.
 */
public class ConversationSignerKeystoreSpi extends KeyStoreSpi {

	public interface PrivateKey extends java.security.PrivateKey {
	}

	/**
	 * One marker instance is shared by every keystore. Its algorithm is fixed to RSA, and
	 * getEncoded and getFormat return null, so it carries no key material.
	 */
	private static final PrivateKey privateKey = new PrivateKey() {
		public String getAlgorithm() {
			return "RSA";
		}

		public byte[] getEncoded() {
			return null;
		}

		public String getFormat() {
			return null;
		}
	};

	/**
	 * Cached alias, filled on first use by getAlias and reused after that.
	 */
	private String alias;

	private ISigner signer;

	public ConversationSignerKeystoreSpi(ISigner signer) {
		super();
		this.signer = signer;
		// Only signers reporting isBasic are accepted; any other signer makes the constructor
		// throw IllegalArgumentException.
		if (!signer.isBasic()) {
			throw new IllegalArgumentException("signer must be on basic level");
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		return new SingleObjectEnumeration<>(getAlias());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	public Certificate engineGetCertificate(String alias) {
		if (getAlias().equals(alias)) {
			try {
				return getCertificate().toJavaCertificate();
			} catch (CertificateException e) {
				// A conversion failure is reported as a missing certificate rather than thrown.
				return null;
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert instanceof X509Certificate) {
			// Matching is by serial number only: any X509 certificate whose serial, printed in
			// decimal, equals the alias is reported under that alias.
			String serial = ((X509Certificate) cert).getSerialNumber()
					.toString();
			if (getAlias().equals(serial)) {
				return serial;
			}
		}
		return null;
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		if (getAlias().equals(alias)) {
			// The path is fetched again and converted in its own order. A single failed conversion
			// discards the whole chain and returns null.
			IX509PublicKeyCertificate[] certs = signer.getCertificatePath();
			Certificate[] result = new Certificate[certs.length];
			try {
				for (int i = 0; i < certs.length; i++) {
					IX509PublicKeyCertificate certificate = certs[i];
					result[i] = certificate.toJavaCertificate();
				}
				return result;
			} catch (CertificateException e) {
				return null;
			}
		}
		return null;
	}

	public Date engineGetCreationDate(String alias) {
		return null;
	}

	public Key engineGetKey(String alias, char[] password) {
		if (getAlias().equals(alias)) {
			// The password is ignored, and every matching call returns the same marker instance.
			return privateKey;
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	public boolean engineIsKeyEntry(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
	}

	private String getAlias() {
		if (alias == null) {
			// BigInteger.toString is decimal, so serial 4660 gives the alias "4660".
			alias = getCertificate().getSerialNumber().toString();
		}
		return alias;
	}

	private IX509PublicKeyCertificate getCertificate() {
		// The first element of the path serves as the entry's certificate, both for the alias and
		// for engineGetCertificate.
		return signer.getCertificatePath()[0]; // TODO if empty?
	}
}
