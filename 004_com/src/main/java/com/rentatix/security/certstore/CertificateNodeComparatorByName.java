package com.rentatix.security.certstore;

import java.util.Comparator;

/**
 * Orders nodes by lower-cased name, with a shared ascending and a shared descending instance.
 */
public class CertificateNodeComparatorByName implements Comparator<ICertificateNode> {

	public static final CertificateNodeComparatorByName ASCENDING = new CertificateNodeComparatorByName();
	public static final CertificateNodeComparatorByName DESCENDING = new CertificateNodeComparatorByName(true);
	
	private boolean descend;

	private CertificateNodeComparatorByName() {
		super();
	}

	/**
	 * Set whether the comparison orders by name descending.
	 * 
	 */
	private CertificateNodeComparatorByName(boolean descend) {
		super();
		this.descend = descend;
	}

	/**
	 * Compares the given certificate names case-insensitive.
	 * If no name exists an&nbsp;empty String is used.
	 * 
	 * @return The result of the comparison between the two certificates names
	 */
	@Override
	public int compare(ICertificateNode o1, ICertificateNode o2) {
		String s1 = o1.getName();
		String s2 = o2.getName();

		// A missing name sorts as the empty string, so unnamed nodes come first in ascending
		// order.
		if (s1 == null) {
			s1 = "";
		}
		if (s2 == null) {
			s2 = "";
		}
		// Lowercasing uses the default locale, so the order can vary with the platform locale.
		s1 = s1.toLowerCase();
		s2 = s2.toLowerCase();
		if (isDescend()) {
			return s2.compareTo(s1);
		}
		return s1.compareTo(s2);
	}

	/**
	 * Use descending ordering. Default is ascending.
	 * 
	 * @return Use descending ordering
	 */
	public boolean isDescend() {
		return descend;
	}
	
}
