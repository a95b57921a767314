package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

/**
 * an X.509 certificate filter that accepts exactly the certificate passed in
 * the constructor
 * 
 */
public class X509CertificateSelectorIdentity implements
		IX509CertificateFilter {

	private IX509Certificate certificate;

	/**
	 * The certificate must be non-null, because accept calls equals on it.
	 */
	public X509CertificateSelectorIdentity(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	/**
	 * @see de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de.obvara.security.certificate.IX509Certificate)
	 */
	public boolean accept(IX509Certificate aCertificate) {
		// Acceptance depends entirely on the certificate's equals implementation. A null argument
		// is simply not accepted.
		return getCertificate().equals(aCertificate);
	}

	/**
	 * @return Returns the certificate.
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @see de.obvara.security.certificate.filter.IX509CertificateFilter#isX509NonRepudiation
	 */
	public boolean isX509NonRepudiation() {
		return false;
	}
}
