/*
 * Finds the stored counterpart of a certificate by running an identity filter through a provider
 * and returning the first hit, or null when nothing matches. The one-argument form uses the
 * default provider.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

public class StandardCertificateProviderTools {

	public static IX509Certificate lookupStoredCertificate(
			ICertificateProvider provider, IX509Certificate certificate) {
		Iterator<IX509Certificate> storedCertificateEntries = provider
				.lookupCertificates(new X509CertificateSelectorIdentity(
						certificate));
		// Only the first match is returned; any further matches are ignored.
		if (storedCertificateEntries.hasNext()) {
			return storedCertificateEntries.next();
		}
		return null;
	}

	public static IX509Certificate lookupStoredCertificate(
			IX509Certificate certificate) {
		return lookupStoredCertificate(CertificateProvider.get(), certificate);
	}
}
