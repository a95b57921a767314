/*
 * Adds child management to the list container. Every insertion goes through addChild(node, index),
 * which also sets the node's parent. Removal clears the parent before dropping the node from the
 * list. The bulk methods loop over the single-node ones.
 */
package de.obvara.security.certstore.node;

import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MutableListCertStoreContainerNode extends ListCertStoreContainerNode
		implements IMutableCertStoreContainerNode {

	public MutableListCertStoreContainerNode(ICertStoreNodeProvider nodeProvider) {
		super(nodeProvider);
	}

	public MutableListCertStoreContainerNode(ICertStoreNodeProvider nodeProvider,
			List<ICertStoreNode> children) {
		super(nodeProvider, children);
	}

	@Override
	public void addChild(ICertStoreNode node) {
		addChild(node, -1);
	}

	@Override
	public void addChild(ICertStoreNode node, int index) {
		// Any negative index appends at the end, which is what addChild(node) does by passing -1.
		// Index 0 inserts at the front, and an index above the list size makes the list throw.
		if (index > -1) {
			basicGetChildren().add(index, node);
		} else {
			basicGetChildren().add(node);
		}
		node.setParent(this);
	}

	/**
	 * Add the <code>children</code> to this nodes child container.
	 * 
	 * @param children
	 */
	public void addChildren(List<ICertStoreNode> children) {
		Iterator<ICertStoreNode> i = children.iterator();
		while (i.hasNext()) {
			ICertStoreNode child = i.next();
			addChild(child);
		}
	}

	@Override
	public void removeChild(ICertStoreNode node) {
		// The parent is cleared even when the node was not in this list.
		node.setParent(null);
		basicGetChildren().remove(node);
	}

	public void removeChildren(List<ICertStoreNode> children) {
		Iterator<ICertStoreNode> i = children.iterator();
		while (i.hasNext()) {
			ICertStoreNode child = i.next();
			removeChild(child);
		}
	}

	@Override
	public void sort(Comparator<ICertStoreNode> comparator) {
		Collections.sort(basicGetChildren(), comparator);
	}

}
