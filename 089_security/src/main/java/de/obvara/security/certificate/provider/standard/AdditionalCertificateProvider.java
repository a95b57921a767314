/*
 * Exposes one shared provider that narrows the default certificate provider to certificates with
 * service type ST_UNTRUSTED. The selector and its wrapper are built once, during class
 * initialization, and every lookup through get() applies the selector ahead of the caller's
 * filter.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.ServiceTypes;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.SimpleServiceTypeSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.component.SingletonProvider;

/**
 * Lookup of certificates. This is an accumulation of all available
 * <b>untrusted certificates</b>.
 * 
 */
@SingletonProvider
public class AdditionalCertificateProvider {

	/**
	 * Built during class initialization; PreselectCertificateProvider resolves the backing
	 * provider only on first use.
	 */
	private static final ICertificateProvider ACTIVE = new PreselectCertificateProvider(
			createSelector());

	protected static IX509CertificateFilter createSelector() {
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setServiceTypeSelector(SimpleServiceTypeSelector
				.create(ServiceTypes.ST_UNTRUSTED));
		return selector;
	}

	public static ICertificateProvider get() {
		return ACTIVE;
	}
}
