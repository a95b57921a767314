package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

/**
 * Wraps a certificate provider whose first lookup is costly (for example one that loads its
 * certificates on demand): the first lookup can be run ahead in the background with
 * {@link #initializeWith}, and queries wait for that run instead of starting a second one.
 */
public class LazyCertificateProvider extends InitializableObject implements ICertificateProvider {

	private final ICertificateProvider delegate;

	/**
	 * @param delegate
	 *            the provider to wrap
	 * @param initialize
	 *            true to run the first lookup at once, in the calling thread
	 */
	public LazyCertificateProvider(ICertificateProvider delegate, boolean initialize) {
		super();
		this.delegate = delegate;
		// Runs only after delegate is assigned, because basicInitialize reads it; the calling
		// thread blocks until the first lookup is done.
		if (initialize) {
			basicInitialize();
		}
	}

	@Override
	protected void basicInitialize() {
		// Drains the whole iterator and discards the results, so that a delegate that loads while
		// iterating has finished its costly loading before any real query runs.
		Iterator<IX509Certificate> it = delegate.lookupCertificates(AllCertificateFilter.UNIQUE);
		while (it.hasNext()) {
			it.next();
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Queries wait for a first lookup already running, so it is not started a second time.
		waitInitialized();
		return delegate.containsCertificate(certificate);
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		waitInitialized();
		return delegate.lookupCertificates(filter);
	}
}
