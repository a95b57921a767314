/*
 * Static helpers over the CRL node tree, together with shortcuts to the environment singleton's
 * container and library. findNode and getCRLs walk the tree recursively from a given root. Nodes
 * whose CRL cannot be read are skipped silently.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CRLStoreTools {

	/**
	 * Pre-order depth-first search: a node is tested before its children. Matching uses
	 * crl.equals, and the first match wins. Returns null when no node in the subtree matches.
	 */
	public static IX509CRLNode findNode(ICRLNode root, IX509CRL crl) {
		if (root instanceof IX509CRLNode) {
			try {
				IX509CRL sc = ((IX509CRLNode) root).getX509CRL();
				if (crl.equals(sc)) {
					return (IX509CRLNode) root;
				}
			} catch (Exception e) {
				// skip nodes whose crl can't be read
			}
		}
		for (ICRLNode child : root.getChildren()) {
			IX509CRLNode result = findNode(child, crl);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public static ICRLContainer getCRLContainer() {
		return CRLStoreEnvironment.get().getCRLContainer();
	}

	/**
	 * Collects the CRLs of the whole subtree. The HashSet drops CRLs that are equal by equals, so
	 * nodes sharing a CRL yield one entry.
	 */
	public static Set getCRLs(ICRLNode root) {
		Set result = new HashSet();
		if (root instanceof IX509CRLNode) {
			try {
				IX509CRL sc = ((IX509CRLNode) root).getX509CRL();
				result.add(sc);
			} catch (Exception e) {
				// skip nodes whose crl can't be read
			}
		}
		for (ICRLNode child : root.getChildren()) {
			result.addAll(getCRLs(child));
		}
		return result;
	}

	public static CRLGroupLibrary getLibrary() {
		return CRLStoreEnvironment.get().getCRLLibrary();
	}

	public static List importAll(ILocator directory) throws IOException,
			KeyStoreException {
		return importAll(directory, new HashSet());
	}

	public static List importAll(ILocator directory, Set recurseditems)
			throws IOException, KeyStoreException {
		return new ArrayList();
	}

	public static ICRL importCRL(final IApplicationWindow window) {
		return null;
	}

}
