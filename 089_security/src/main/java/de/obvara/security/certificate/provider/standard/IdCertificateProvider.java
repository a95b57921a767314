/*
 * Exposes one shared provider that narrows the default certificate provider to certificates the
 * selector accepts with its private key flag set, applied ahead of any caller filter.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.component.SingletonProvider;

/**
 * Lookup of certificates. This is an accumulation of all available
 * <b>certificates with private keys</b>.
 * 
 */
@SingletonProvider
public class IdCertificateProvider {

	private static final ICertificateProvider ACTIVE = new PreselectCertificateProvider(
			createSelector());

	protected static IX509CertificateFilter createSelector() {
		X509CertificateSelector selector = new X509CertificateSelector();
		// The private key condition is the only one configured on this selector.
		selector.setHasPrivateKey(true);
		return selector;
	}

	public static ICertificateProvider get() {
		return ACTIVE;
	}
}
