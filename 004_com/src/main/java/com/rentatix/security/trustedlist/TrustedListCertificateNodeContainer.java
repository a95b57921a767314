/*
 * The root node under which the trusted lists of the installed TrustedListManager appear in the
 * certificate tree. Its child nodes are built lazily and cached, and refresh drops that cache
 * after running the trusted list updater. Each child is stored on its trusted list as an attribute
 * when the list supports attributes, so building the children again yields the same node objects
 * for the same lists.
 */
package com.rentatix.security.trustedlist;

import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.trustedlist.update.TrustedListUpdater;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.TrustedListManager;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class TrustedListCertificateNodeContainer extends
		CommonCertificateContainerNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which a trusted list keeps its TrustedListCertificateNode.
	 */
	private final static Attribute ATTR_CERTIFICATENODE = new Attribute(
			"certificateNode"); //$NON-NLS-1$

	private List<ICertificateNode> children;

	public TrustedListCertificateNodeContainer() {
		setName(Msg.getString("TrustedListCertificateNodeContainer.Label")); //$NON-NLS-1$
		setImmutable(true);
	}

	private void addCertificateChildNode(List<ICertificateNode> list,
			ITrustedList trustedList) {
		// Lists without attribute support get a new node on every rebuild; lists with it reuse the
		// stored node, together with that node's cached providers.
		ICertificateNode certificateNode = null;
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
		if (children == null) {
			children = createChildren();
		}
		return children;
	}

	/**
	 * Refresh (of the certificate store, with this node selected): a container that has listed
	 * its trusted lists fetches them anew (the trusted list updater, with its progress dialog) and
	 * lists them again; one that has not listed them yet reads them when asked.
	 */
	@Override
	public void refresh() {
		if (children != null) {
			try {
				new TrustedListUpdater().perform(new FunctorCall(null, Args.create()));
			} catch (FunctorException e) {
				// not thrown: the updater logs its failures
			}
			// Clearing the cache makes the next basicGetChildren read the lists anew from the
			// manager.
			children = null;
		}
	}

	/**
	 * Lists come in the manager's order and are then sorted by CertificateNodeTools.
	 */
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
