/*
 * Accepts a principal only when it owns an X.509 public key certificate and the wrapped
 * certificate filter accepts that certificate.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

import java.util.Objects;

/**
 * Filter principals by certificate filter.
 */
public class CertificateFilterPrincipalFilter implements IPrincipalFilter {

	private final IX509CertificateFilter certificateFilter;

	public CertificateFilterPrincipalFilter(
			IX509CertificateFilter certificateFilter) {
		// Required up front so accept never has to deal with a missing filter.
		Objects.requireNonNull(certificateFilter, "certificate filter is required"); //$NON-NLS-1$
		this.certificateFilter = certificateFilter;
	}

	@Override
	public boolean accept(IPrincipal principal) {
		// Principals without a certificate, and null, are rejected without consulting the filter;
		// for owners the certificate is passed to the filter as returned.
		if (principal instanceof IX509PublicKeyCertificateOwner) {
			IX509PublicKeyCertificateOwner co = (IX509PublicKeyCertificateOwner) principal;
			IX509PublicKeyCertificate cert = co.getX509PublicKeyCertificate();
			return certificateFilter.accept(cert);
		}
		return false;
	}
}
