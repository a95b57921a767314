package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A titled container of UIDL components.
 */
public class UIDLGroup extends UIDLContainer {

	/**
	 * Title text, from the text attribute.
	 */
	private UIDLModel text;

	public UIDLGroup() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromGroup(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
