package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLScope;

/**
 * A visitor that copies the values of the models of the UIDL tree into the rendered components.
 */
public interface IUIDLUpdateView extends IUIDLVisitor {

	/**
	 * Scope whose objects the models read from. Set it before visiting.
	 */
	public void setScope(UIDLScope scope);

}
