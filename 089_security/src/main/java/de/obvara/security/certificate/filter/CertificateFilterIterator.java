/*
 * Iterates certificates from a base iterator through the FilterIterator base class, whose accept
 * hook is answered by the certificate filter given at construction.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.collection.FilterIterator;

import java.util.Iterator;

public class CertificateFilterIterator<C extends IX509Certificate> extends
		FilterIterator<C> {

	private IX509CertificateFilter filter;

	public CertificateFilterIterator(Iterator<C> baseIterator,
			IX509CertificateFilter filter) {
		super(baseIterator);
		this.filter = filter;
	}

	@Override
	protected boolean accept(C object) {
		// A null filter throws here when the first element is tested.
		return getFilter().accept(object);
	}

	public IX509CertificateFilter getFilter() {
		return filter;
	}

}
