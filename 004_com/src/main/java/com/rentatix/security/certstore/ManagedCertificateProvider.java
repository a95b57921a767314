/*
 * Composite certificate provider that registers the certificate store environment's provider
 * lazily. Each overridden method (containsCertificate, getCertificateProviders,
 * lookupCertificates) calls initialize before delegating, so the environment is first consulted
 * when one of them runs.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;
import java.util.List;

/**
 * The certificate provider of the application framework.
 *
 * Sums up the contents of provider of managed certificates stored in the
 * certificate store.
 *
 *
 */
public class ManagedCertificateProvider extends CompositeCertificateProvider {
	private boolean initialized = false;

	@Override
	public boolean containsCertificate(IX509Certificate cert) {
		initialize();
		return super.containsCertificate(cert);
	}

	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		initialize();
		return super.getCertificateProviders();
	}

	/**
	 * Synchronized so that concurrent first calls register the environment's provider once; the
	 * flag is set before registering.
	 */
	protected synchronized void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		registerCertificateProvider(CertificateStoreEnvironment.get()
				.getCertificateProvider());
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter certificateFilter) {
		initialize();
		return super.lookupCertificates(certificateFilter);
	}

}
