package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * The root of a UIDL description.
 */
public class UIDLUI extends UIDLContainer {

	/**
	 * Plain string, not a model, so a bean: prefix is kept literally.
	 */
	private String name;

	public UIDLUI() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromUI(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
