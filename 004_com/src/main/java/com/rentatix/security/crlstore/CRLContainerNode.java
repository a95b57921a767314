/*
 * Presents a CRL container as a tree group node whose children follow the container's CRLs. Every
 * read through basicGetChildren first re-synchronizes the inherited child list, so base-class
 * lookups, counts and sorting see the container's current contents. Creating and removing CRLs
 * goes to the container first, and the node list follows.
 */
package com.rentatix.security.crlstore;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CRLContainerNode extends CRLGroupNode {

	static private IMessageBundle Msg = PACKAGE.Messages;

	private ICRLContainer container;

	public CRLContainerNode(ICRLContainer anCRLContainer) {
		super();
		container = anCRLContainer;
	}

	@Override
	protected List basicGetChildren() {
		List childs = super.basicGetChildren();
		// Locks the list itself so that two synchronizations of the same list cannot interleave
		// their removals and additions.
		synchronized (childs) {
			synchChildren(childs);
		}
		return childs;
	}

	@Override
	public boolean contains(String name) {
		return container.containsName(name);
	}

	public IX509CRLNode createCRLNode() {
		String name = createUniqueName(Msg
				.getString("CRLContainerNode.LabelNewCRL"));
		container.createCRL(name);
		// getChild reads through basicGetChildren, which syncs first, so the node for the CRL just
		// created is already present.
		return (IX509CRLNode) getChild(name);
	}

	public ICRLContainer getContainer() {
		return container;
	}

	@Override
	public boolean isImmutable() {
		return !getContainer().hasPermissionModify();
	}

	@Override
	public boolean mayUpdate() {
		return getContainer().hasPermissionUpdate();
	}

	@Override
	public void removeChild(ICRLNode childNode) {
		ICRL crl = getContainer().getCRL(childNode.getName());

		// The CRL leaves the container before the node is detached; otherwise the next sync would
		// re-create the node.
		if (crl != null) {
			getContainer().getCRLs().remove(crl);
		}
		super.removeChild(childNode);
	}

	/**
	 * Aligns the child nodes with the CRLs currently held by the container.
	 */
	protected void synchChildren(List childs) {
		Set allChildNames = new HashSet();
		for (Iterator i = getContainer().getCRLs().iterator(); i.hasNext();) {
			allChildNames.add(((ICRL) i.next()).getName());
		}
		Set existingChildNames = new HashSet();
		for (Iterator i = childs.iterator(); i.hasNext();) {
			String childName = ((X509CRLNode) i.next()).getName();
			// Stale children are removed through the iterator, so the list is not changed under
			// the loop.
			if (!getContainer().containsName(childName)) {
				i.remove();
			} else {
				existingChildNames.add(childName);
			}
		}
		for (Iterator i = allChildNames.iterator(); i.hasNext();) {
			String childName = (String) i.next();
			// For example, a container holding {A, B} and children {A, C} gives C removed and a
			// new node for B, parented here.
			if (!existingChildNames.contains(childName)) {
				ICRLNode node = new X509CRLNode(container.getCRL(childName));
				node.setParent(this);
				childs.add(node);
			}
		}
	}

}
