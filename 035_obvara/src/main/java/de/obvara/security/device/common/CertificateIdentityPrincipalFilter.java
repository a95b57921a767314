/*
 * Accepts exactly those principals whose X.509 public key certificate equals one fixed
 * certificate.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * A principal filter for specific principals identified by certificates.
 */
public class CertificateIdentityPrincipalFilter implements IPrincipalFilter {

	private final IX509Certificate certificate;

	/**
	 * Not null-checked; accept calls equals on this value whenever it meets a certificate owner.
	 */
	public CertificateIdentityPrincipalFilter(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	@Override
	public boolean accept(IPrincipal principal) {
		if (principal instanceof IX509PublicKeyCertificateOwner) {
			IX509PublicKeyCertificateOwner co = (IX509PublicKeyCertificateOwner) principal;
			IX509PublicKeyCertificate otherCert = co
					.getX509PublicKeyCertificate();
			// The match is decided by the held certificate's equals, with the principal's
			// certificate as the argument.
			return getCertificate().equals(otherCert);
		}
		// Principals that own no certificate never match.
		return false;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

}
