/*
 * Exposes one ISigner as a JCA keystore with a single key entry, whose alias is the decimal serial
 * number of the first certificate in the signer's certificate path. The key it hands out is a
 * shared marker private key with no key material. WrappedSignerSignatureSpi accepts only that
 * marker type, so the actual signing is done by the signer. Certificates are converted from the
 * signer's path on every request, and a conversion failure yields null. The store, load, set and
 * delete operations change nothing.
 */
package de.obvara.security.jca.wrappedsigner;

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
 * JCA keystore implementing a single key entry
 * 
 * 
 */
public class WrappedSignerKeystoreSpi extends KeyStoreSpi {

	/**
	 * Marker type that lets the signature engine recognise keys handed out by this keystore.
	 */
	public interface PrivateKey extends java.security.PrivateKey {
	}

	/**
	 * A single instance is shared by every keystore; it reports "RSA" but carries no encoding or
	 * format.
	 */
	private static final PrivateKey privateKey = new PrivateKey() {

		@Override
		public String getAlgorithm() {
			return "RSA";
		}

		@Override
		public byte[] getEncoded() {
			return null;
		}

		@Override
		public String getFormat() {
			return null;
		}
	};

	private ISigner signer;

	private String alias;

	public WrappedSignerKeystoreSpi(ISigner signer) {
		super();
		this.signer = signer;
		// Only basic-level signers are accepted, and the check runs after the field is assigned.
		if (!signer.isBasic()) {
			throw new IllegalArgumentException("signer must be on basic level");
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		return new SingleObjectEnumeration<String>(getAlias());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		// NOP
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		if (getAlias().equals(alias)) {
			try {
				// A CertificateException is mapped to null because this engine method cannot throw
				// it.
				return getCertificate().toJavaCertificate();
			} catch (CertificateException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert instanceof X509Certificate) {
			// A certificate matches only if its serial equals the alias; for example, serial 4711
			// matches alias "4711".
			String serial = ((X509Certificate) cert).getSerialNumber()
					.toString();
			if (getAlias().equals(serial)) {
				return serial;
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		if (getAlias().equals(alias)) {
			// Index 0 is the certificate that the alias comes from, and a single failed conversion
			// makes the whole chain null.
			IX509PublicKeyCertificate[] certs = signer.getCertificatePath();
			Certificate[] result = new Certificate[certs.length];
			try {
				for (int i = 0; i < certs.length; i++) {
					result[i] = certs[i].toJavaCertificate();
				}
				return result;
			} catch (CertificateException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		if (getAlias().equals(alias)) {
			// The password is ignored, and the same marker key is returned for every matching
			// request.
			return privateKey;
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// NOP
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// NOP
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		// NOP
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
		// NOP
	}

	@Override
	public int engineSize() {
		// The size is fixed at one because the single entry always exists.
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		// NOP
	}

	private String getAlias() {
		if (alias == null) {
			// The alias is computed once and cached, so later changes to the signer's certificate
			// path are not reflected.
			alias = getCertificate().getSerialNumber().toString();
		}
		return alias;
	}

	private IX509PublicKeyCertificate getCertificate() {
		// This requires a non-empty certificate path.
		return signer.getCertificatePath()[0];
	}

}
