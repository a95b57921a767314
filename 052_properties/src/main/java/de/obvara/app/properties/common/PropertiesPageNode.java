/*
 * Builds a tree of properties pages, where each node wraps one page or none and registers itself
 * with its parent on construction. Presentation queries delegate to the page and return an empty
 * string for a node without one. Lookups search depth-first, children before the node itself, by
 * page reference or by page id, and getPath turns a found node into the list of nodes from the top
 * down. sort reorders only the direct children by label.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertiesPageNode implements IPresentationSupport {

	private List<PropertiesPageNode> children = new ArrayList<PropertiesPageNode>();

	private final IPropertiesPage page;
	final private PropertiesPageNode parent;

	public PropertiesPageNode(PropertiesPageNode parent,
			IPropertiesPage page) {
		super();
		this.parent = parent;
		this.page = page;
		// Registration here makes a node a child of its parent as soon as it exists; constructing
		// two nodes adds two children.
		if (parent != null) {
			parent.addChild(this);
		}
	}

	protected void addChild(PropertiesPageNode node) {
		children.add(node);
	}

	public PropertiesPageNode findNodeForPage(IPropertiesPage page) {
		// Children are searched before this node, and the first match in child order wins; pages
		// are compared by reference.
		for (PropertiesPageNode node : getChildren()) {
			PropertiesPageNode result = node.findNodeForPage(page);
			if (result != null) {
				return result;
			}
		}
		if (getPage() == page) {
			return this;
		}
		return null;
	}

	public List<PropertiesPageNode> getChildren() {
		return children;
	}

	public String getDescription() {
		if (page == null) {
			return ""; 
		}
		return page.getDescription();
	}

	/**
	 * Follows the first child at each level down to a leaf, e.g. root -> A -> A1 gives A1; a
	 * childless node returns itself.
	 */
	public PropertiesPageNode getFirstNode() {
		if (getChildren().size() == 0) {
			return this;
		} else {
			return getChildren().iterator().next().getFirstNode();
		}
	}

	public String getIconName() {
		if (page == null) {
			return ""; 
		}
		return page.getIconName();
	}

	public String getId() {
		if (page == null) {
			return ""; 
		}
		return page.getId();
	}

	public String getLabel() {
		if (page == null) {
			return ""; 
		}
		return page.getLabel();
	}

	public IPropertiesPage getPage() {
		return page;
	}

	public PropertiesPageNode getParent() {
		return parent;
	}

	public String getParentId() {
		if (page == null) {
			return null;
		}
		return page.getParentId();
	}

	/**
	 * get the page's path (from top) as a list of nodes.
	 * 
	 * @param page
	 */
	public List<PropertiesPageNode> getPath(IPropertiesPage page) {
		// For a page under root -> A -> A1 the loop collects A1, A, root and the reverse yields
		// root, A, A1. The walk climbs to the topmost parent even when called on an inner node,
		// and an unknown page gives an empty list.
		List<PropertiesPageNode> nodes = new ArrayList<PropertiesPageNode>();
		PropertiesPageNode cursor = findNodeForPage(page);
		while (cursor != null) {
			nodes.add(cursor);
			cursor = cursor.getParent();
		}
		// collection was filled bottom up
		Collections.reverse(nodes);
		return nodes;
	}

	public String getTip() {
		if (page == null) {
			return ""; 
		}
		return page.getTip();
	}

	public PropertiesPageNode selectNode(IPropertiesPage page) {
		if (page == null) {
			return null;
		}
		return selectNode(page.getId());
	}

	/**
	 * Matches by id rather than reference, so another page object with the same id is found; nodes
	 * without a page never match. With repeated ids, the first match in child order wins, deeper
	 * nodes before their ancestors.
	 */
	public PropertiesPageNode selectNode(String id) {
		if (id == null) {
			return null;
		}
		for (PropertiesPageNode node : getChildren()) {
			PropertiesPageNode result = node.selectNode(id);
			if (result != null) {
				return result;
			}
		}
		if (getPage() != null && getPage().getId().equals(id)) {
			return this;
		}
		return null;
	}

	/**
	 * Counts only direct children, not the whole subtree.
	 */
	public int size() {
		return this.children.size();
	}

	public void sort() {
		// Sorting uses case-sensitive String order of labels; nodes without a page have label ""
		// and so come first.
		Collections.sort(this.children, new Comparator<PropertiesPageNode>() {

			public int compare(PropertiesPageNode o1, PropertiesPageNode o2) {
				return o1.getLabel().compareTo(
						o2.getLabel());
			}
		});
	}
}
