package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * An empty cell that only takes up layout space.
 */
public class UIDLFill extends UIDLComponent {

	public UIDLFill() {
		super();
	}

	/**
	 * Has only id and constraint. Its constraint decides the space it takes.
	 */
	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromFill(this);
	}

}
