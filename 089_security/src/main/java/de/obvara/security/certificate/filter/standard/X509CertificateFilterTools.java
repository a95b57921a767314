package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;

/**
 * Common tools for {@link IX509CertificateFilter}.
 * 
 */
public class X509CertificateFilterTools {

	/**
	 * Apply a chain of filter conditions with a logical AND.
	 * 
	 * @param filters
	 *            An array of {@link IX509CertificateFilter} to be included in
	 *            the chain.
	 * @return The {@link IX509CertificateFilter} representing the chain.
	 */
	public static IX509CertificateFilter and(IX509CertificateFilter... filters) {
		// Left-nested fold: and(a, b, c) builds And(And(a, b), c); no filters returns null and one
		// filter returns it unwrapped.
		IX509CertificateFilter result = null;
		for (IX509CertificateFilter filter : filters) {
			// A null entry is skipped as long as no result exists yet, but after that it is
			// wrapped in as a null operand.
			if (result == null) {
				result = filter;
			} else {
				result = new X509CertificateFilterAnd(result, filter);
			}
		}
		return result;
	}

	/**
	 * Apply a chain of filter conditions with a logical OR.
	 * 
	 * @param filters
	 *            An array of {@link IX509CertificateFilter} to be included in
	 *            the chain.
	 * 
	 * @return The {@link IX509CertificateFilter} representing the chain.
	 */
	public static IX509CertificateFilter or(IX509CertificateFilter... filters) {
		// Same left-nested fold as and: or(a, b, c) builds Or(Or(a, b), c); an empty array yields
		// null.
		IX509CertificateFilter result = null;
		for (IX509CertificateFilter filter : filters) {
			if (result == null) {
				result = filter;
			} else {
				result = new X509CertificateFilterOr(result, filter);
			}
		}
		return result;
	}

}
