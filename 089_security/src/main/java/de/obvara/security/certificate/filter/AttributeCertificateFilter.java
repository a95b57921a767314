/*
 * Accepts only attribute certificates, decided purely by instance type, and never asks for
 * non-repudiation; the protected constructor steers callers to the shared stateless instance.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;

public class AttributeCertificateFilter implements IX509CertificateFilter {

	final static public AttributeCertificateFilter UNIQUE = new AttributeCertificateFilter();

	protected AttributeCertificateFilter() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate certificate) {
		return certificate instanceof IX509AttributeCertificate;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

}
