package com.rentatix.security.app.validation.details;

/**
 * Visit a node and its childs in "depth first" order.
 * 
 */
public abstract class StateNodeVisitorDeep implements IStateNodeVisitor {

	protected StateNodeVisitorDeep() {
	}

	/**
	 * Really proces the leaf node (the node without childs or the node after
	 * processing the childs).
	 * 
	 * Subclasses implement this version to collect the relevant information.
	 * 
	 * @param node
	 *            The node to proceed.
	 */
	protected abstract void basicVisit(IStateNode node);

	/**
	 * This is called for a child node on the way down the tree.
	 * 
	 * The default just dispatches the visitor to the child.
	 * 
	 * @param node
	 *            The child to proceed.
	 * @param parent
	 *            The parent of node to proceed.
	 */
	protected void basicVisitChild(IStateNode node, IStateNode parent) {
		node.accept(this);
	}

	/**
	 * Decide if the visitor should be dispatched to node or if the node
	 * declines the visit.
	 * 
	 * Subclasses may overwrite for a special behaviour.
	 * 
	 * @param node
	 *            The child to test.
	 * @param parent
	 *            The parent of node to test.
	 * @return Returns <code>true</code> is the child accepts the visitor,
	 *         <code>false</code> otherwise.
	 */
	protected boolean basicVisitChildAccept(IStateNode node, IStateNode parent) {
		return true;
	}

	/**
	 * Dispatch to all children before the real work in
	 * {@link #basicVisit(IStateNode)} is done.
	 */
	@Override
	public final void visit(IStateNode node) {
		// Children are visited first, in the order getChildren() returns them, and basicVisit on
		// the parent runs last, giving post-order traversal.
		for (IStateNode child : node.getChildren()) {
			if (basicVisitChildAccept(child, node)) {
				// Only children accepted by basicVisitChildAccept are descended into; a declined
				// child's whole subtree is skipped.
				basicVisitChild(child, node);
			}
		}
		basicVisit(node);
	}
}
