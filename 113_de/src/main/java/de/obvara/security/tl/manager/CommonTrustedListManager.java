/*
 * Shared base for managers that exposes the trusted lists they look up as one certificate
 * provider. Each query calls lookupTrustedLists anew and adapts each list to ICertificateProvider,
 * skipping lists that have no such adapter. The provider therefore reflects whatever the subclass
 * returns at call time.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListManager;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.NestedIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shared implementations and stubs for {@link ITrustedListManager}
 * implementations.
 */
public abstract class CommonTrustedListManager implements ITrustedListManager {

	private class TrustedListsCertificateProvider
	    implements ICertificateProvider {

		@Override
		public boolean containsCertificate(IX509Certificate certificate) {
			// attribute certificates are ignored
			if (certificate instanceof IX509AttributeCertificate) {
				return false;
			}
			// XXX filter for typeOfService = CACertificate

			for (ITrustedList trustedList : IterableTools.in(lookupTrustedLists())) {
				ICertificateProvider tlCertificateProvider = AdapterTools.getAdapter(trustedList,
				    ICertificateProvider.class, null);
				if (tlCertificateProvider != null) {
					// Returns at the first list that contains the certificate. The result is false
					// when no list does, including when there are no lists.
					if (tlCertificateProvider.containsCertificate(certificate)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter) {
			// XXX filter for typeOfService = CACertificate

			if (filter instanceof IX509CertificateSelector) {
				IX509CertificateSelector selector = (IX509CertificateSelector) filter;
				// Only an explicit TRUE short-circuits to an empty result; a null or false
				// private-key requirement goes on to search every list.
				if (selector.hasPrivateKey() != null && selector.hasPrivateKey()) {
					return Collections.emptyIterator();
				}
			}

			List<Iterator<IX509Certificate>> list = new ArrayList<>();
			for (ITrustedList trustedList : IterableTools.in(lookupTrustedLists())) {
				ICertificateProvider tlCertificateProvider = AdapterTools.getAdapter(trustedList,
				    ICertificateProvider.class, null);
				if (tlCertificateProvider != null) {
					list.add(tlCertificateProvider.lookupCertificates(filter));
				}
			}
			// Every adapted list adds an iterator, even one with no matches. The per-list
			// iterators are wrapped in one NestedIterator in the order the lists were returned.
			return new NestedIterator<>(list);
		}
	}

	/**
	 * One provider per manager, created with it and returned by every getCertificateProvider call.
	 */
	private final ICertificateProvider certificateProvider = new TrustedListsCertificateProvider();

	protected CommonTrustedListManager() {
		// empty constructor
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}
}
