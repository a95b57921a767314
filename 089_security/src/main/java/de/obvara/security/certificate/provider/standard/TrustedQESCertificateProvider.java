/*
 * Exposes one shared provider that narrows the default certificate provider to certificates with
 * service type ST_QUALIFIED_SIGNATURE, applied ahead of any caller filter. The selector and its
 * wrapper are created once, at class initialization, and shared by every get() call.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.ServiceTypes;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.SimpleServiceTypeSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.component.SingletonProvider;

/**
 * Lookup of trusted qualified signatures certificates.
 * 
 */
@SingletonProvider
public class TrustedQESCertificateProvider {

	private static final ICertificateProvider ACTIVE = new PreselectCertificateProvider(
			createSelector());

	protected static IX509CertificateFilter createSelector() {
		// The service type condition is the only one configured on this selector.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setServiceTypeSelector(SimpleServiceTypeSelector
				.create(ServiceTypes.ST_QUALIFIED_SIGNATURE));
		return selector;
	}

	public static ICertificateProvider get() {
		return ACTIVE;
	}
}
