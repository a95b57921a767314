/*
 * Decides acceptance from a key usage value alone, without the certificate.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;

public interface ICertificateUsageFilter {

	public boolean accept(CertificateUsage usage);

}
