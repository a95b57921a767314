package de.obvara.tools.infoset;

/**
 * A node of an infoset: an element or an attribute.
 */
public interface INode {

	/**
	 * The name of the node.
	 */
	public String getName();

}
