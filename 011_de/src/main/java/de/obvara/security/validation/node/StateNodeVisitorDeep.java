/*
 * Walks a node tree in post-order. For each child, basicVisitChildAccept decides whether it is
 * visited, and basicVisitChild hands this visitor to the child's accept. Only after all children
 * does basicVisit handle the node itself.
 */
package de.obvara.security.validation.node;

import java.util.Iterator;

abstract public class StateNodeVisitorDeep implements IStateNodeVisitor {

	protected StateNodeVisitorDeep() {
		super();
	}

	abstract protected void basicVisit(IStateNode node);

	protected void basicVisitChild(IStateNode child, IStateNode parent) {
		child.accept(this);
	}

	protected boolean basicVisitChildAccept(IStateNode child, IStateNode parent) {
		return true;
	}

	/**
	 * Final, so subclasses can change filtering and per-node handling but not the
	 * children-before-parent order.
	 */
	@Override
	final public void visit(IStateNode node) {
		for (Iterator<? extends IStateNode> it = node.getChildren().iterator(); it.hasNext();) {
			IStateNode child = it.next();
			if (basicVisitChildAccept(child, node)) {
				basicVisitChild(child, node);
			}
		}
		basicVisit(node);
	}

}
