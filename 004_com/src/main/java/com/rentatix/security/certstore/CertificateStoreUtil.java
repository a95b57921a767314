package com.rentatix.security.certstore;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certstore.certs.CertificateImporterWizardFactory;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.Level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CertificateStoreUtil {

	/**
	 * Mask tested with a bitwise AND against the node type, so a node matches if it shares any
	 * bit; NODETYPE_KEY is one of the bits in this mask.
	 */
	public static final int NODETYPE_ANYCERTIFICATE = 0x000e;
	public static final int NODETYPE_KEY = 0x0002;

	/**
	 * Depth first, parent before children; returns the first match in child order, or null.
	 */
	public static ICertificateNode findNode(ICertificateNode root, ICertificateNodeFilter filter) {
		if (filter.accept(root)) {
			return root;
		} else if (root instanceof ICertificateContainerNode) {
			for (ICertificateNode node : ((ICertificateContainerNode) root).getChildren()) {
				ICertificateNode result = findNode(node, filter);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Find the node that holds the given certificate
	 * 
	 * @param root
	 *            The root node for the search
	 * @param certificate
	 *            The certificate to search for
	 * @param type
	 *            The node type mask the node must match
	 * @return The node that holds the certificate
	 */
	public static ICertificateNode findNode(ICertificateNode root, final IX509Certificate certificate, final int type) {
		return findNode(root, new ICertificateNodeFilter() {
			@Override
			public boolean accept(ICertificateNode node) {
				if (node instanceof IX509CertificateNode) {
					IX509CertificateNode certificateNode = (IX509CertificateNode) node;
					if ((certificateNode.getType() & type) == 0) {
						return false;
					}
					// A node whose certificate cannot be read is treated as no match instead of
					// ending the search.
					try {
						IX509Certificate entryCertificate = certificateNode.getCertificate();
						if (certificate.equals(entryCertificate)) {
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Find the node with the given id
	 * 
	 * @param root
	 *            The root node for the search
	 * @param id
	 *            The id to search for
	 * @return The node with the id
	 */
	public static ICertificateNode findNode(ICertificateNode root, final String id) {
		return findNode(root, new ICertificateNodeFilter() {
			@Override
			public boolean accept(ICertificateNode node) {
				// Calls equals on id, so a null id throws rather than matching.
				if (id.equals(node.getId())) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Collects certificates of the whole subtree; nodes whose certificate cannot be read are
	 * silently left out.
	 */
	public static Set<IX509Certificate> getCertificates(ICertificateNode root) {
		Set<IX509Certificate> set = new HashSet<IX509Certificate>();
		if (root instanceof IX509CertificateNode) {
			try {
				set.add(((IX509CertificateNode) root).getCertificate());
			} catch (Exception e) {
			}
		}
		if (root instanceof ICertificateContainerNode) {
			for (ICertificateNode node : ((ICertificateContainerNode) root).getChildren()) {
				set.addAll(getCertificates(node));
			}
		}
		return set;
	}

	public static List<ICertificateNode> importCertificate(IMutableCertificateContainerNode node) {
		return importCertificate(node, null, false);
	}

	/**
	 * Returns null when the user cancels or the wizard fails; the failure is logged as severe.
	 */
	public static List<ICertificateNode> importCertificate(IMutableCertificateContainerNode node, String aliases,
			boolean trusted) {
		IArgs args = Args.create();
		args.put("destinationNode", node); //$NON-NLS-1$
		args.put("nodeName", aliases); //$NON-NLS-1$
		args.put("trusted", trusted); //$NON-NLS-1$

		List<ICertificateNode> nodes = null;
		try {
			nodes = (List<ICertificateNode>) WizardTools.processWizardFactoryId(
					CertificateImporterWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// cancelled by the user
		} catch (FunctorException e) {
			PACKAGE.Log.log(Level.SEVERE, "error importing certificates", e); //$NON-NLS-1$
		}

		return nodes;
	}
}
