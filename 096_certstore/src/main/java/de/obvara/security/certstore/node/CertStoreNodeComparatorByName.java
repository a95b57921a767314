/*
 * Orders nodes by name, ignoring case, in ascending or descending order, using two shared
 * stateless instances.
 */
package de.obvara.security.certstore.node;

import java.util.Comparator;

/**
 * A Comparator to order {@link ICertStoreNode} lists.
 * 
 */
public class CertStoreNodeComparatorByName implements Comparator<ICertStoreNode> {

	public static final CertStoreNodeComparatorByName ASCENDING = new CertStoreNodeComparatorByName();

	public static final CertStoreNodeComparatorByName DESCENDING = new CertStoreNodeComparatorByName(
			true);

	private boolean descend;

	/**
	 * Private constructors limit use to the two constants; the no-argument form leaves descend
	 * false.
	 */
	private CertStoreNodeComparatorByName() {
		super();
	}

	private CertStoreNodeComparatorByName(boolean descend) {
		super();
		this.descend = descend;
	}

	@Override
	public int compare(ICertStoreNode n1, ICertStoreNode n2) {
		String name1 = n1.getName();
		String name2 = n2.getName();
		// Null names compare as empty strings, so they sort first ascending and last descending.
		if (name1 == null) {
			name1 = ""; //$NON-NLS-1$
		}
		if (name2 == null) {
			name2 = ""; //$NON-NLS-1$
		}
		// Lowercasing makes "Alpha" sort before "beta" ascending, although "beta" < "Alpha" fails
		// in raw comparison.
		name1 = name1.toLowerCase();
		name2 = name2.toLowerCase();
		if (isDescend()) {
			return name2.compareTo(name1);
		}
		return name1.compareTo(name2);
	}

	public boolean isDescend() {
		return descend;
	}

}
