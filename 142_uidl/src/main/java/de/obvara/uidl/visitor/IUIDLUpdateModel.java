package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLScope;

/**
 * A visitor that copies the state of the rendered components into the models of the UIDL tree.
 */
public interface IUIDLUpdateModel extends IUIDLVisitor {

	/**
	 * Scope whose objects the models write into. Set it before visiting.
	 */
	public void setScope(UIDLScope scope);

}
