package de.obvara.tools.linkednode;

import java.util.List;

/**
 * A folder of linked nodes.
 */
public interface ILinkedFolder extends ILinkedNode {

	/**
	 * Appends <code>node</code>; it leaves its former folder.
	 */
	public void addNode(ILinkedNode node);

	/**
	 * Inserts <code>node</code> after <code>reference</code> (appends it if the reference is
	 * not in this folder).
	 */
	public void addNodeAfter(ILinkedNode node, ILinkedNode reference);

	/**
	 * Inserts <code>node</code> before <code>reference</code> (appends it if the reference is
	 * not in this folder).
	 */
	public void addNodeBefore(ILinkedNode node, ILinkedNode reference);

	/**
	 * The node labelled <code>name</code>, null if none.
	 */
	public ILinkedNode getNodeByName(String name);

	/**
	 * The nodes of the folder (a copy).
	 */
	public List<ILinkedNode> getNodes();

	/**
	 * Removes <code>node</code> from this folder.
	 */
	public void removeNode(ILinkedNode node);
}
