/*
 * Accepts only public key certificates and reports no non-repudiation requirement. One shared
 * instance is exposed as UNIQUE.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class PublicKeyCertificateFilter implements IX509CertificateFilter {

	public static final PublicKeyCertificateFilter UNIQUE = new PublicKeyCertificateFilter();

	// singleton
	protected PublicKeyCertificateFilter() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de
	 * .obvara.security.certificate. IX509Certificate)
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// A null certificate fails the instanceof check and is rejected.
		return certificate instanceof IX509PublicKeyCertificate;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#isX509NonRepudiation
	 * ()
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

}
