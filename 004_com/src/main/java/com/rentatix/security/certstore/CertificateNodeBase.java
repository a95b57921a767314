/*
 * Base for certificate tree nodes that hold a name, a parent container and an immutable flag.
 * Labels, tips and descriptions default to the name, and equality compares name, effective
 * immutability and parent. Immutability is inherited down the parent chain, and dispose detaches
 * the node from a mutable parent.
 */
package com.rentatix.security.certstore;

public abstract class CertificateNodeBase implements ICertificateNode {

	private ICertificateContainerNode parent;
	private boolean immutable = false;
	private String name;

	protected CertificateNodeBase() {
		super();
	}

	protected CertificateNodeBase(boolean immutable) {
		super();
		setImmutable(immutable);
	}

	@Override
	public void dispose() {
		// Only a mutable parent can drop the child; under any other parent nothing is removed.
		if (getParent() instanceof IMutableCertificateContainerNode) {
			((IMutableCertificateContainerNode) getParent())
					.removeChild(this);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateNodeBase)) {
			return false;
		}
		CertificateNodeBase other = (CertificateNodeBase) obj;
		if (!safeEquals(getName(), other.getName())) {
			return false;
		}
		// Effective immutability is compared, so two nodes with equal own flags can still differ
		// through their parents.
		if (isImmutable() != other.isImmutable()) {
			return false;
		}
		if (!safeEquals(getParent(), other.getParent())) {
			return false;
		}
		return true;
	}

	/**
	 * Subclasses may override.
	 * 
	 * @return Get a descriptive text about the node.
	 */
	public String getDescription() {
		return getName();
	}

	/**
	 * Subclasses may override.
	 * 
	 * @return The name of the icon used for this node
	 */
	public String getIconName() {
		return null;
	}

	public String getId() {
		// A node named "Root" yields its fully qualified class name followed by " [Root]"; a null
		// name yields " [null]".
		return getClass().getName() + " [" + getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	}

	public String getLabel() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public ICertificateContainerNode getParent() {
		return parent;
	}

	public String getTip() {
		return getName();
	}

	public boolean isImmutable() {
		// A node is immutable if its own flag or any ancestor's flag is set: an own flag of false
		// under an immutable parent gives true.
		boolean immutable = this.immutable;
		if (getParent() != null) {
			immutable = immutable || getParent().isImmutable();
		}
		return immutable;
	}

	public void refresh() {
		// do nothing
	}

	protected boolean safeEquals(Object obj1, Object obj2) {
		// Null equals only null; otherwise the first object's equals decides.
		if (obj1 == null) {
			return obj2 == null;
		}
		return obj1.equals(obj2);
	}

	/**
	 * @param immutable
	 *            The immutable to set.
	 */
	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(ICertificateContainerNode parent) {
		this.parent = parent;
	}

}
