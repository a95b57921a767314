package de.obvara.security.certificate;

import de.obvara.tools.collection.FilterIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A filter that accepts certificates on a base iterator that have the same
 * encoding only ONCE.
 * <p>
 * This uses certificate encoding identity to handle duplicate certificates,
 * e.g. the same certificate located in different stores.
 */
public class CertificateEncodingIdentityFilterIterator<T extends IX509Certificate>
		extends FilterIterator<T> {

	/**
	 * Holds one proxy for every accepted certificate for as long as the iterator lives; the set is
	 * never pruned.
	 */
	private final Set<X509CertificateProxy> encountered = new HashSet<X509CertificateProxy>();

	/**
	 * 
	 * @param baseIterator
	 */
	public CertificateEncodingIdentityFilterIterator(Iterator<T> baseIterator) {
		super(baseIterator);
	}

	@Override
	protected boolean accept(T object) {
		// The proxy compares and hashes by certificate encoding, so the same certificate from two
		// stores counts as one entry.
		X509CertificateProxy proxy = new X509CertificateProxy(object) {
			@Override
			public boolean equals(Object obj) {
				// The cast throws ClassCastException if the argument is not an IX509Certificate.
				return CertificateTools.equals(this,
						(IX509Certificate) obj);
			}

			@Override
			public int hashCode() {
				return CertificateTools.hashCode(this);
			}
		};
		// Only the first certificate with a given encoding is accepted; later ones are skipped.
		if (encountered.contains(proxy)) {
			return false;
		}
		encountered.add(proxy);
		return true;
	}
}
