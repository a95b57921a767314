package com.rentatix.security.certstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An editable {@link CommonCertificateContainerNode}.
 * 
 * 
 */

public abstract class MutableCertificateContainerNode extends
		CommonCertificateContainerNode implements IMutableCertificateContainerNode {

	/**
	 * Children added and removed through this node's methods also have their parent updated.
	 */
	private List<ICertificateNode> children = new ArrayList<ICertificateNode>();

	protected MutableCertificateContainerNode() {
		super();
	}

	protected MutableCertificateContainerNode(boolean match) {
		super(match);
	}

	@Override
	public void addChild(ICertificateNode child) {
		// An index of -1 means append at the end.
		addChild(child, -1);
	}

	@Override
	public void addChild(ICertificateNode child, int index) {
		// Any negative index appends. A non-negative index must lie within 0..size, as for
		// List.add.
		if (index > -1) {
			basicGetChildren().add(index, child);
		} else {
			basicGetChildren().add(child);
		}
		child.setParent(this);
	}

	/**
	 * Add all <code>nodes</code> as children.
	 * 
	 * <p>
	 * The children parents are updated.
	 * 
	 * @param nodes
	 *            A list of nodes to add.
	 */
	public void addChildren(List<ICertificateNode> nodes) {
		for (ICertificateNode node : nodes) {
			addChild(node);
		}
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		return children;
	}

	@Override
	public void removeChild(ICertificateNode child) {
		// The parent is cleared even if the node is not a child of this container.
		child.setParent(null);
		basicGetChildren().remove(child);
	}

	/**
	 * Remove <code>nodes</code> from the set of my children.
	 * 
	 * <p>
	 * The children parents are updated.
	 * 
	 * @param nodes
	 *            The nodes to remove.
	 */
	public void removeChildren(List<ICertificateNode> nodes) {
		for (ICertificateNode node : nodes) {
			removeChild(node);
		}
	}

	@Override
	public void sort(Comparator<ICertificateNode> comparator) {
		// The comparator must handle every child node. The sort is stable, so equal nodes keep
		// their order.
		Collections.sort(basicGetChildren(), comparator);
	}
}
