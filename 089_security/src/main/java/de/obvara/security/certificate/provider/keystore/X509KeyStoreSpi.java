/*
 * Holds at most one certificate behind the KeyStoreSpi contract and no keys. engineLoad parses one
 * certificate with the X.509 CertificateFactory, engineSetCertificateEntry replaces it, and
 * engineStore writes its encoded bytes. Key operations find nothing and store nothing.
 */
package de.obvara.security.certificate.provider.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class X509KeyStoreSpi extends KeyStoreSpi {

	/**
	 * The single entry; null until it is loaded or set.
	 */
	private Certificate certificate;

	/**
	 * Created by getCF on first use and reused for later loads.
	 */
	private CertificateFactory cf;

	/**
	 * Null means empty; every alias lookup compares against this value.
	 */
	private String alias;

	@Override
	public Enumeration<String> engineAliases() {
		return new Enumeration<String>() {
			boolean hasNext = alias != null;

			@Override
			public boolean hasMoreElements() {
				return hasNext;
			}

			@Override
			public String nextElement() {
				if (hasNext) {
					hasNext = false;
					return alias;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return this.alias != null && this.alias.equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// A null alias matches the stored entry and returns the held certificate.
		if (alias != null && !alias.equals(this.alias)) {
			return null;
		}
		return certificate;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert.equals(certificate)) {
			return alias;
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		Certificate cert = engineGetCertificate(alias);
		if (cert != null) {
			return new Certificate[] { cert };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		// not found
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		if (stream == null) {
			// create empty store
			return;
		}
		try {
			// Parse errors are wrapped in IOException, the only checked type the engineLoad
			// signature allows.
			certificate = getCF().generateCertificate(stream);
		} catch (CertificateException e) {
			throw new IOException(e);
		}
		// The alias is the subject distinguished name, for example "CN=Test, O=Example".
		if (certificate instanceof X509Certificate) {
			alias = ((X509Certificate) certificate).getSubjectX500Principal().toString();
		} else {
			alias = String.valueOf(System.currentTimeMillis());
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// Accepts any certificate type and alias and replaces the previous entry.
		this.alias = alias;
		certificate = cert;
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException {
		try {
			// Writes the certificate's encoded form, which for X.509 is DER, without PEM armour.
			stream.write(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new IOException(e);
		}
	}

	private CertificateFactory getCF() {
		// On CertificateException the field stays null and null is returned, so the next call
		// tries again.
		if (cf == null) {
			try {
				cf = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			} catch (CertificateException e) {
			}
		}
		return cf;
	}

}
