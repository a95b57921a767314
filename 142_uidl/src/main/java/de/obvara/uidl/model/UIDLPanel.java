package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A plain container of UIDL components.
 */
public class UIDLPanel extends UIDLContainer {

	public UIDLPanel() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		// Unlike a group it has no title. Its children are visited like any container's.
		return visitor.visitFromPanel(this);
	}

}
