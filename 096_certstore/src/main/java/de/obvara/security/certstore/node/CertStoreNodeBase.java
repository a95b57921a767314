/*
 * Holds the state every tree node shares: parent link, provider, own immutability flag and name.
 * Label, tip, description and id are all derived from the name. Equality compares name, effective
 * immutability and parent, and immutability is inherited from every ancestor.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;

/**
 * A common implementation class to work as a base class.
 */
public abstract class CertStoreNodeBase implements ICertStoreNode {

	private ICertStoreContainerNode parent;

	private final ICertStoreNodeProvider nodeProvider;

	/**
	 * Only this node's own flag; use isImmutable for the effective value.
	 */
	private boolean immutable = false;

	private String name;

	protected CertStoreNodeBase(ICertStoreNodeProvider nodeProvider) {
		this.nodeProvider = nodeProvider;
	}

	protected CertStoreNodeBase(ICertStoreNodeProvider nodeProvider,
			boolean immutable) {
		setImmutable(immutable);
		this.nodeProvider = nodeProvider;
	}

	/**
	 * Detaches the node by removing it from its parent, but only if the parent is mutable;
	 * otherwise the call does nothing.
	 */
	@Override
	public void dispose() {
		if (getParent() instanceof IMutableCertStoreContainerNode) {
			((IMutableCertStoreContainerNode) getParent()).removeChild(this);
		}
	}

	/**
	 * Parent comparison calls the parent's equals, so the check walks up the tree. Two distinct
	 * objects both named "A" under equal parents are therefore equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertStoreNodeBase)) {
			return false;
		}
		CertStoreNodeBase other = (CertStoreNodeBase) obj;
		if (!safeEquals(this.getName(), other.getName())) {
			return false;
		}
		if (isImmutable() != other.isImmutable()) {
			return false;
		}
		if (!safeEquals(getParent(), other.getParent())) {
			return false;
		}
		return true;
	}

	public String getDescription() {
		return getName();
	}

	@Override
	public ICertStoreNodeProvider getNodeProvider() {
		return nodeProvider;
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Example: a node of class X named "Foo" gets the id "X [Foo]", so two same-named nodes of one
	 * class share an id.
	 */
	public String getId() {
		return getClass().getName() + " [" + getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getLabel() {
		return getName();
	}

	public String getName() {
		return name;
	}

	@Override
	public ICertStoreContainerNode getParent() {
		return parent;
	}

	public String getTip() {
		return getName();
	}

	/**
	 * True if this node or any ancestor is flagged. Example: an unflagged node under an immutable
	 * root container reports true.
	 */
	public boolean isImmutable() {
		boolean result = immutable;
		if (getParent() != null) {
			result = result || getParent().isImmutable();
		}
		return result;
	}

	@Override
	public void refresh() {
		// do nothing by default
	}

	/**
	 * Treats two nulls as equal; a null first argument against a non-null second gives false.
	 */
	protected boolean safeEquals(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		} else {
			return o1.equals(o2);
		}
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(ICertStoreContainerNode node) {
		parent = node;
	}

}
