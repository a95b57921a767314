/*
 * A certificate tree node for one trusted list, labelled through TrustedListTools. On first
 * request it builds one TSPCertificateNode per provider of the list, sets itself as their parent,
 * sorts them and keeps that list for later calls; equality adds a trusted list comparison to the
 * inherited test.
 */
package com.rentatix.security.trustedlist;

import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.tl.ITrustServiceProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.impl.TrustedListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class TrustedListCertificateNode extends CommonCertificateContainerNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private List<ICertificateNode> children;

	private final ITrustedList trustedList;

	public TrustedListCertificateNode(ITrustedList trustedList) {
		setImmutable(true);
		this.trustedList = trustedList;
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		// Built once, so providers added to the list later do not appear under this node.
		if (children == null) {
			children = createChildren();
		}
		return children;
	}

	protected List<ICertificateNode> createChildren() {
		final List<ICertificateNode> list = new ArrayList<ICertificateNode>();
		for (ITrustServiceProvider provider : getTrustedList().getProviders()) {
			TSPCertificateNode node = new TSPCertificateNode(provider);
			node.setParent(this);
			list.add(node);
		}
		CertificateNodeTools.sort(list);
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof TrustedListCertificateNode)) {
			return false;
		}
		TrustedListCertificateNode other = (TrustedListCertificateNode) obj;
		if (!safeEquals(getTrustedList(), other.getTrustedList()))
			return false;
		return true;
	}

	@Override
	public String getName() {
		return TrustedListTools.getLabel(getTrustedList());
	}

	public ITrustedList getTrustedList() {
		return trustedList;
	}

}
