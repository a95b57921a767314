package com.rentatix.security.trustedlist;

import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.TrustedListManager;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Root node listing every trusted list known to the global TrustedListManager.
 */
public class TrustedListCertificateNodeContainer extends
		CommonCertificateContainerNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final static Attribute ATTR_CERTIFICATENODE = new Attribute(
			"certificateNode"); //$NON-NLS-1$

	private List<ICertificateNode> children;

	public TrustedListCertificateNodeContainer() {
		setName(Msg.getString("TrustedListCertificateNodeContainer.Label")); //$NON-NLS-1$
		setImmutable(true);
	}

	private void addCertificateChildNode(List<ICertificateNode> list,
			ITrustedList trustedList) {
		ICertificateNode certificateNode = null;
		// The node is cached on the trusted list itself when it supports attributes, so repeated
		// rebuilds reuse the same node and its loaded children.
		if (trustedList instanceof IAttributeSupport) {
			certificateNode = (ICertificateNode) ((IAttributeSupport) trustedList)
					.getAttribute(ATTR_CERTIFICATENODE);
		}
		if (certificateNode == null) {
			certificateNode = new TrustedListCertificateNode(trustedList);
			certificateNode.setParent(this);
			if (trustedList instanceof IAttributeSupport) {
				((IAttributeSupport) trustedList).setAttribute(
						ATTR_CERTIFICATENODE, certificateNode);
			}
		}
		list.add(certificateNode);
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		// Cached after the first call; trusted lists added to the manager later do not appear.
		if (children == null) {
			children = createChildren();
		}
		return children;
	}

	protected List<ICertificateNode> createChildren() {
		final List<ICertificateNode> list = new ArrayList<ICertificateNode>();
		for (final ITrustedList trustedList : IterableTools
				.in(TrustedListManager.get().lookupTrustedLists())) {
			addCertificateChildNode(list, trustedList);
		}
		CertificateNodeTools.sort(list);
		return list;
	}

}
