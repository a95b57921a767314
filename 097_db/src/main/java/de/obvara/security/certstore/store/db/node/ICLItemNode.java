/*
 * Exposes the stored library item behind a node for index bookkeeping.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certstore.store.db.model.CLItem;

public interface ICLItemNode {

	public CLItem getItem();
	
}
