/*
 * A container node whose children sit in a plain list, either supplied at construction or a new
 * ArrayList, which basicGetChildren returns directly.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ICertStoreContainerNode} for dynamic implementations.
 * 
 */
public class ListCertStoreContainerNode extends CommonCertStoreContainerNode {

	private final List<ICertStoreNode> children;

	public ListCertStoreContainerNode(ICertStoreNodeProvider nodeProvider) {
		this(nodeProvider, new ArrayList<>());
	}

	public ListCertStoreContainerNode(ICertStoreNodeProvider factory,
			List<ICertStoreNode> children) {
		super(factory);
		// The list is stored as given, so later changes the caller makes to it show up as this
		// node's children.
		this.children = children;
	}

	@Override
	protected List<ICertStoreNode> basicGetChildren() {
		return children;
	}
}
