/*
 * Delegates each certificate query to the provider of whichever manager TrustedListManager.get()
 * returns at the time of the call.
 */
package de.obvara.security.tl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

public class TrustedListCertificateProvider implements ICertificateProvider {

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		return getImpl().containsCertificate(certificate);
	}

	/**
	 * The manager is not cached, so a manager installed later takes effect on the next query;
	 * while none is installed, queries go to the empty fallback.
	 */
	protected ICertificateProvider getImpl() {
		return TrustedListManager.get().getCertificateProvider();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		return getImpl().lookupCertificates(filter);
	}

}
