package de.obvara.security.crlstore;

import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.IX509CRL;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Some tools to navigate the CRL tree.
 * 
 */
class CRLStoreTools {

	/**
	 * Return the {@link ICRLNode} in node structure starting with node
	 * containing crl
	 * 
	 * @param crl
	 * @param current
	 * @return
	 */
	public static IX509CRLNode findNode(ICRLNode current, IX509CRL crl) {
		// test current node
		if (current instanceof IX509CRLNode) {
			try {
				IX509CRL currentCRL = ((IX509CRLNode) current).getX509CRL();
				// Uses crl.equals, so crl must be non-null.
				if (crl.equals(currentCRL)) {
					return (IX509CRLNode) current;
				}
			} catch (Exception e) {
				// ignore all errors... maybe it is a correct node, we
				// just haven't been able to load the crl
			}
		}
		// test for child nodes
		for (Iterator i = current.getChildren().iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			IX509CRLNode result = findNode(child, crl);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return ICRLContainer
	 */
	public static ICRLContainer getCRLContainer() {
		return CRLStoreEnvironment.get().getCRLContainer();
	}

	/**
	 * Return a set of all crl contained in node.
	 * 
	 * @param node
	 * @return set of IX509CRL
	 */
	public static Set getCRLs(ICRLNode node) {
		Set result = new HashSet();
		// current node
		if (node instanceof IX509CRLNode) {
			// Unloadable CRLs are left out of the result instead of failing the whole collection.
			try {
				IX509CRL currentCRL = ((IX509CRLNode) node).getX509CRL();
				result.add(currentCRL);
			} catch (Exception e) {
				// ignore all errors... maybe it is a correct node, we
				// just haven't been able to load the crl
			}
		}
		// child nodes
		for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			result.addAll(getCRLs(child));
		}
		return result;
	}

	/**
	 * @return {@link CRLGroupLibrary}
	 */
	public static CRLGroupLibrary getLibrary() {
		return CRLStoreEnvironment.get().getCRLLibrary();
	}

}
