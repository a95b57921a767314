/*
 * Provides static helpers over node trees. A depth-first search returns the first node a filter
 * accepts, and several filters are built on top of it. Other helpers collect the certificates
 * under a node, look up support adapters through AdapterTools and sort node lists by label.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.ICertificateSupport;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.adapter.AdapterTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tool methods for searching and handling {@link ICertStoreNode} trees.
 * 
 */
public class CertStoreNodeTools {

	public static final int NODETYPE_KEY = 0x02;

	/**
	 * Evaluates to 0x0e; as a mask in the type filter it matches any node whose type shares a bit
	 * with it.
	 */
	public static final int NODETYPE_ANYCERTIFICATE = NODETYPE_KEY | 0x0c;

	/**
	 * Pre-order depth-first: the root is tested before its children, and children are searched in
	 * list order. The first match wins and null means none; containers are read through
	 * getChildren copies.
	 */
	public static ICertStoreNode findNode(ICertStoreNode root,
			ICertStoreNodeFilter filter) {
		if (filter.accept(root)) {
			return root;
		}
		if (root instanceof ICertStoreContainerNode) {
			for (Iterator i = ((ICertStoreContainerNode) root).getChildren()
					.iterator(); i.hasNext();) {
				ICertStoreNode child = (ICertStoreNode) i.next();
				ICertStoreNode result = findNode(child, filter);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public static ICertStoreNode findNode(ICertStoreNode root,
			final IX509Certificate certificate) {
		return findNode(root, certificate, NODETYPE_ANYCERTIFICATE);
	}

	/**
	 * keyOnly selects the mask 0x02 in place of 0x0e, narrowing which node types the certificate
	 * filter accepts.
	 */
	public static ICertStoreNode findNode(ICertStoreNode root,
			final IX509Certificate certificate, boolean keyOnly) {
		int type = 0;
		if (keyOnly) {
			type = NODETYPE_KEY;
		} else {
			type = NODETYPE_ANYCERTIFICATE;
		}
		return findNode(root, certificate, type);
	}

	/**
	 * A node matches only when it is a certificate node, its type ANDed with the mask is non-zero,
	 * and the given certificate equals the node's certificate.
	 */
	public static ICertStoreNode findNode(ICertStoreNode root,
			final IX509Certificate certificate, final int type) {
		return findNode(root, new ICertStoreNodeFilter() {
			@Override
			public boolean accept(ICertStoreNode node) {
				if (node instanceof ICertStoreCertificateNode) {
					ICertStoreCertificateNode certificateNode = (ICertStoreCertificateNode) node;
					if ((certificateNode.getType() & type) != 0) {
						try {
							IX509Certificate currentCertificate = certificateNode
									.getCertificate();
							if (!certificate.equals(currentCertificate)) {
								return false;
							}
							return true;
						} catch (Exception e) {
							return false;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Compares against getId, which is built from the class name and node name, so the first of
	 * several nodes sharing an id is returned.
	 */
	public static ICertStoreNode findNode(ICertStoreNode root, final String id) {
		return findNode(root, new ICertStoreNodeFilter() {
			@Override
			public boolean accept(ICertStoreNode node) {
				return id.equals(node.getId());
			}
		});
	}

	/**
	 * Walks the whole subtree. A node that is both a certificate and a container adds its own
	 * certificate and its children's. The HashSet removes duplicates by equals.
	 */
	public static Set<IX509Certificate> getCertificates(ICertStoreNode node) {
		Set<IX509Certificate> result = new HashSet<>();
		if (node instanceof ICertStoreCertificateNode) {
			try {
				IX509Certificate currentCertificate = ((ICertStoreCertificateNode) node)
						.getCertificate();
				result.add(currentCertificate);
			} catch (Exception e) {
				// ignore, the node is skipped
			}
		}
		if (node instanceof ICertStoreContainerNode) {
			for (Iterator<ICertStoreNode> i = ((ICertStoreContainerNode) node)
					.getChildren().iterator(); i.hasNext();) {
				ICertStoreNode child = i.next();
				result.addAll(getCertificates(child));
			}
		}
		return result;
	}

	/**
	 * Returns whatever AdapterTools.getAdapter yields for the node, with null passed as the
	 * default.
	 */
	public static ICertificateSupport getCertificateSupport(ICertStoreNode node) {
		return AdapterTools.getAdapter(node, ICertificateSupport.class, null);
	}

	public static IPrivateKeySupport getPrivateKeySupport(ICertStoreNode node) {
		return AdapterTools.getAdapter(node, IPrivateKeySupport.class, null);
	}

	/**
	 * Sorts the given list in place by label, case-sensitive, with null labels compared as empty
	 * strings.
	 */
	public static void sort(List<ICertStoreNode> nodes) {
		Collections.sort(nodes, new Comparator<ICertStoreNode>() {
			@Override
			public int compare(ICertStoreNode n1, ICertStoreNode n2) {
				String l1 = n1.getLabel();
				if (l1 == null) {
					l1 = "";
				}
				String l2 = n2.getLabel();
				if (l2 == null) {
					l2 = "";
				}
				return l1.compareTo(l2);
			}
		});
	}

}
