package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * Base of all UIDL nodes: an id, a layout constraint, the parent container and the toolkit
 * object (impl) a renderer created for it.
 */
public abstract class UIDLComponent {

	/**
	 * Cell constraint within the layout of the parent container.
	 */
	private String constraint;

	private String id;

	/**
	 * Toolkit object created by rendering, null before.
	 */
	private Object impl;

	/**
	 * Back link maintained by addChild and removeChild.
	 */
	private UIDLContainer parent;

	public UIDLComponent() {
		super();
	}

	/**
	 * Double dispatch to the visit method of <code>visitor</code> for this node type.
	 * 
	 * @param visitor
	 * @return the result of the visit
	 */
	public abstract Object accept(IUIDLVisitor visitor);

	public String getConstraint() {
		return constraint;
	}

	public String getId() {
		return id;
	}

	public Object getImpl() {
		return impl;
	}

	public UIDLContainer getParent() {
		return parent;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImpl(Object impl) {
		this.impl = impl;
	}

	/**
	 * Protected so that only the package, through the container, or subclasses change the back
	 * link.
	 */
	protected void setParent(UIDLContainer parent) {
		this.parent = parent;
	}

}
