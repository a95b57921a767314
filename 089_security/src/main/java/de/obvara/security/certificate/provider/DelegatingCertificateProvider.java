package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.Iterator;

/**
 * Forwards both queries to a single provider through overridable basic methods while keeping the
 * public entry points final.
 */
public class DelegatingCertificateProvider implements ICertificateProvider {
	final protected ICertificateProvider certificateProvider;

	public DelegatingCertificateProvider(ICertificateProvider certificateProvider) {
		// The hook is called from the constructor, so an override runs before subclass fields are
		// initialized.
		this.certificateProvider = decorateCertificateProvider(certificateProvider);
	}

	/**
	 * Subclasses can override this method to implement a similar but
	 * different pattern.
	 */

	protected boolean basicContainsCertificate(IX509Certificate certificate) {
		return certificateProvider.containsCertificate(certificate);
	}

	/**
	 * Subclasses can override this method to implement a similar but
	 * different pattern.
	 */

	protected Iterator<IX509Certificate> basicLookupCertificates(IX509CertificateFilter filter) {
		return certificateProvider.lookupCertificates(filter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.provider.ICertificateProvider
	 * #containsCertificate
	 * (de.obvara.security.certificate.IX509Certificate)
	 */

	@Override
	final public boolean containsCertificate(IX509Certificate certificate) {
		return basicContainsCertificate(certificate);
	}

	/**
	 * Hook to wrap the provider passed to the constructor; returns it
	 * unchanged by default.
	 */
	protected ICertificateProvider decorateCertificateProvider(ICertificateProvider impl) {
		return impl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.provider
	 * .ICertificateProvider#lookupCertificates
	 * (de.obvara.security.certificate.filter.IX509CertificateFilter)
	 */

	@Override
	final public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		return basicLookupCertificates(filter);
	}

}
