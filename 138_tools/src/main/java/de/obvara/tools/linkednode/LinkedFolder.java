package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of linked nodes kept in memory.
 */
public class LinkedFolder extends LinkedNode implements ILinkedFolder {

	private final List<ILinkedNode> nodes = new ArrayList<>();

	public LinkedFolder() {
		super();
	}

	@Override
	public void addNode(ILinkedNode node) {
		insert(node, null, false);
	}

	@Override
	public void addNodeAfter(ILinkedNode node, ILinkedNode reference) {
		insert(node, reference, true);
	}

	@Override
	public void addNodeBefore(ILinkedNode node, ILinkedNode reference) {
		insert(node, reference, false);
	}

	@Override
	public ILinkedNode getNodeByName(String name) {
		for (ILinkedNode node : getNodes()) {
			if (name != null && name.equals(node.getLabel())) {
				return node;
			}
		}
		return null;
	}

	@Override
	public List<ILinkedNode> getNodes() {
		synchronized (nodes) {
			// The copy is taken under the lock, so callers can iterate while others change the
			// folder.
			return new ArrayList<>(nodes);
		}
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void removeNode(ILinkedNode node) {
		boolean removed;
		synchronized (nodes) {
			removed = nodes.remove(node);
		}
		if (removed) {
			// The parent is cleared only if it still points here, so a node that has already moved
			// keeps its new folder.
			if (node.getParent() == this) {
				node.setParent(null);
			}
			triggerChanged(ATTR_NODES, null, null);
		}
	}

	/**
	 * The node list itself, for subclasses that fill it.
	 */
	protected List<ILinkedNode> basicGetNodes() {
		return nodes;
	}

	private void insert(ILinkedNode node, ILinkedNode reference, boolean after) {
		if (node == null) {
			return;
		}
		ILinkedFolder former = node.getParent();
		// The node leaves its former folder first, which fires that folder's change event.
		if (former != null && former != this) {
			former.removeNode(node);
		}
		synchronized (nodes) {
			// Removing first turns re-adding a node here into a move, never a duplicate. The
			// reference index is then taken from the list without the node.
			nodes.remove(node);
			int index = reference == null ? -1 : nodes.indexOf(reference);
			// A null reference, or one not in this folder, means appending.
			if (index < 0) {
				nodes.add(node);
			} else {
				nodes.add(after ? index + 1 : index, node);
			}
		}
		node.setParent(this);
		triggerChanged(ATTR_NODES, null, null);
	}
}
