/*
 * Presents one CRL container as a group node whose children are X509CRLNode wrappers kept in step
 * with that container. Every read of the child list through basicGetChildren reconciles it with
 * the CRL names the container holds. Creating and removing CRLs go through the container first, so
 * the next reconcile reflects them. Permission checks are delegated to the container as well.
 */
package de.obvara.security.crlstore;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CRLContainerNode extends CRLGroupNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private ICRLContainer container;

	public CRLContainerNode(ICRLContainer container) {
		this.container = container;
	}

	@Override
	protected List basicGetChildren() {
		List children = super.basicGetChildren();
		// Locking on the list itself serializes concurrent reconciles of this node's children,
		// since each one removes from and adds to the same list.
		synchronized (children) {
			synchChildren(children);
		}
		return children;
	}

	@Override
	public boolean contains(String name) {
		return container.containsName(name);
	}

	@Override
	public IX509CRLNode createCRLNode() {
		// createUniqueName calls this class's contains, which asks the container, so uniqueness is
		// checked against the container's CRL names rather than the cached child list.
		String newName = createUniqueName(Msg
				.getString("CRLContainerNode.LabelNewCRL"));
		container.createCRL(newName);
		// getChild reads through basicGetChildren, which reconciles first, so the node for the CRL
		// just created is added before the lookup.
		return (IX509CRLNode) getChild(newName);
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
	public void removeChild(ICRLNode node) {
		// The CRL is taken out of the container before the node is removed; if it stayed, the next
		// reconcile would recreate the node.
		ICRL crl = getContainer().getCRL(node.getName());
		if (crl != null) {
			getContainer().getCRLs().remove(crl);
		}
		super.removeChild(node);
	}

	/**
	 * Precondition: the caller holds the lock on children, and every child is an X509CRLNode.
	 * Example: the container holds {a, b} and the children are {a, c}; c is dropped and a node for
	 * b is added.
	 */
	protected void synchChildren(List children) {
		// 1. find all crls in container
		Set container = new HashSet();
		for (Iterator i = getContainer().getCRLs().iterator(); i.hasNext();) {
			ICRL crl = (ICRL) i.next();
			container.add(crl.getName());
		}
		// 2. remove all nodes whose crl is no longer in container
		Set stored = new HashSet();
		for (Iterator i = children.iterator(); i.hasNext();) {
			X509CRLNode child = (X509CRLNode) i.next();
			String name = child.getName();
			if (!getContainer().containsName(name)) {
				i.remove();
			} else {
				stored.add(name);
			}
		}
		// 3. add all nodes which are new in the container
		for (Iterator i = container.iterator(); i.hasNext();) {
			String alias = (String) i.next();
			if (!stored.contains(alias)) {
				X509CRLNode child = new X509CRLNode(
						this.container.getCRL(alias));
				child.setParent(this);
				children.add(child);
			}
		}
	}

}
