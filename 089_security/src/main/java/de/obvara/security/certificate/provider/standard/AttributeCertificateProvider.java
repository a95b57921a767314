/*
 * Exposes one shared provider that narrows the default certificate provider with
 * AttributeCertificateFilter.UNIQUE, applied ahead of any caller filter.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.AttributeCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.component.SingletonProvider;

/**
 * Lookup certificates selected by {@link AttributeCertificateFilter}.
 * 
 */
@SingletonProvider
public class AttributeCertificateProvider {

	private static final ICertificateProvider ACTIVE = new PreselectCertificateProvider(
			createFilter());

	protected static IX509CertificateFilter createFilter() {
		// Returns the shared constant, so every call yields the same filter object.
		return AttributeCertificateFilter.UNIQUE;
	}

	public static ICertificateProvider get() {
		return ACTIVE;
	}
}
