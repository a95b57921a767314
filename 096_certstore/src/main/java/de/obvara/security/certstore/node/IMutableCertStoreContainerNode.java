package de.obvara.security.certstore.node;

import java.util.Comparator;

/**
 * An {@link ICertStoreContainerNode} that supports dynamic management of nodes.
 *
 */
public interface IMutableCertStoreContainerNode extends ICertStoreContainerNode {

	/**
	 * Adds child and makes this container its parent.
	 */
	public void addChild(ICertStoreNode child);

	/**
	 * A negative index appends at the end.
	 */
	public void addChild(ICertStoreNode child, int index);

	public void removeChild(ICertStoreNode child);

	public void sort(Comparator<ICertStoreNode> comparator);

}
