package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.SingletonProvider;

import java.util.Iterator;

/**
 * The global {@link ICertificateProvider}: all certificates of the providers registered in the
 * {@link CertificateProviderRegistry} at the time of the call.
 */
@SingletonProvider
public class CertificateProvider implements ICertificateProvider {

	private static final CertificateProvider INSTANCE = new CertificateProvider();

	public static CertificateProvider get() {
		return INSTANCE;
	}

	protected CertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// The delegate is built anew on every call, so providers registered after this singleton
		// was created are seen.
		return getDelegate().containsCertificate(certificate);
	}

	/**
	 * The registry itself if it is a provider, else a composite of its providers.
	 */
	protected ICertificateProvider getDelegate() {
		ICertificateProviderRegistry registry = CertificateProviderRegistry.get();
		if (registry instanceof ICertificateProvider) {
			return (ICertificateProvider) registry;
		}
		// The composite holds the providers registered at this moment. Later registrations do not
		// reach an iterator it has already returned.
		CompositeCertificateProvider composite = new CompositeCertificateProvider();
		for (ICertificateProvider provider : registry.getCertificateProviders()) {
			composite.registerCertificateProvider(provider);
		}
		return composite;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		return getDelegate().lookupCertificates(filter);
	}

	@Override
	public String toString() {
		return "global certificates";
	}

}
