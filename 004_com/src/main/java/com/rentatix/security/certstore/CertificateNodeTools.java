package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.core.ICertificateSupport;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.adapter.AdapterTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CertificateNodeTools {

	/**
	 * Return the certificate support interface of an node. Or
	 * <code>null</code> if this node does not support a certificate.
	 * 
	 * @param node
	 *            The node.
	 * 
	 * @return The certificate support interface of the node or
	 *         <code>null</code>
	 */
	public static ICertificateSupport getCertificateSupport(
			ICertificateNode node) {
		return AdapterTools.getAdapter(node,
				ICertificateSupport.class, null);
	}

	/**
	 * Returns null when the node offers no private key support.
	 */
	public static IPrivateKeySupport getPrivateKeySupport(
			ICertificateNode node) {
		return AdapterTools.getAdapter(node,
				IPrivateKeySupport.class, null);
	}

	/**
	 * Sort the list by label.
	 * 
	 * @param children
	 */
	public static void sort(List<ICertificateNode> children) {
		// Sorts in place by label, case-sensitive; a null label counts as empty and sorts first.
		Collections.sort(children, new Comparator<ICertificateNode>() {

			@Override
			public int compare(ICertificateNode c1, ICertificateNode c2) {
				String l1 = c1.getLabel();
				String l2 = c2.getLabel();
				if (l1 == null) {
					l1 = "";
				}
				if (l2 == null) {
					l2 = "";
				}
				return l1.compareTo(l2);
			}
		});
	}
	
}
