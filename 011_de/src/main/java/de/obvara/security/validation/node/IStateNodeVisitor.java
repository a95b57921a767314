package de.obvara.security.validation.node;

/**
 * Callback used by accept; deep traversal is supplied by StateNodeVisitorDeep.
 */
public interface IStateNodeVisitor {

	/**
	 * Visit the node
	 * 
	 * @param stateNode
	 *            The node to visit.
	 */
	public void visit(IStateNode stateNode);

}
