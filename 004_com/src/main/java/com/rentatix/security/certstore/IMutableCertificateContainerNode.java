package com.rentatix.security.certstore;

import java.util.Comparator;

/**
 * A {@link ICertificateContainerNode} to actually work with.
 * 
 * This has several methods to manipulate the "tree".
 */
public interface IMutableCertificateContainerNode extends
		ICertificateContainerNode {

	/**
	 * Add <code>child</code> to the set of my children.
	 * 
	 * <p>
	 * The children parent is updated.
	 * 
	 * @param child
	 *            The certificate node to add.
	 */
	void addChild(ICertificateNode child);

	/**
	 * Add <code>child</code> to the set of my children at pos <code>index</code>.
	 * 
	 * <p>
	 * The children parent is updated.
	 * 
	 * @param child
	 *            The certificate node to add.
	 * @param index
	 *            The index to add.
	 */
	void addChild(ICertificateNode child, int index);

	/**
	 * Remove <code>child</code> from the set of my children.
	 * 
	 * <p>
	 * The children parent is updated.
	 *
	 * @param child
	 *            The certificate node to remove.
	 */
	void removeChild(ICertificateNode child);

	/**
	 * Sort this node.
	 * 
	 * @param comparator
	 */
	void sort(Comparator<ICertificateNode> comparator);

}
