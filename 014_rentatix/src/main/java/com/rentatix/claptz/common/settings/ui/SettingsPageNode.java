package com.rentatix.claptz.common.settings.ui;

import com.rentatix.claptz.common.settings.ISettingsPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of settings pages shown in the settings dialog. The root has no page; a
 * page goes under the node of its parent page if the tree has one.
 */
public class SettingsPageNode {

	private final List<SettingsPageNode> children = new ArrayList<SettingsPageNode>();

	private final ISettingsPage page;

	private final SettingsPageNode parent;

	/**
	 * A root node.
	 */
	public SettingsPageNode() {
		this(null, null);
	}

	protected SettingsPageNode(SettingsPageNode parent, ISettingsPage page) {
		super();
		this.parent = parent;
		this.page = page;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	/**
	 * Adds a node for <code>page</code> and returns it: under the node of its parent page if the
	 * tree has one, else under this node. A page whose id is already in the tree is not added
	 * again, the existing node is returned.
	 */
	public SettingsPageNode addSettingsPage(ISettingsPage page) {
		SettingsPageNode root = getRoot();
		SettingsPageNode existing = root.selectNode(page.getId());
		if (existing != null) {
			return existing;
		}
		SettingsPageNode target = this;
		if (page.getParentId() != null) {
			SettingsPageNode parentNode = root.selectNode(page.getParentId());
			if (parentNode != null) {
				target = parentNode;
			}
		}
		return new SettingsPageNode(target, page);
	}

	public List<SettingsPageNode> getChildren() {
		return children;
	}

	/**
	 * The first node (depth first) whose page is a default page, null if none.
	 */
	public SettingsPageNode getDefaultNode() {
		if (page != null && page.isDefault()) {
			return this;
		}
		for (SettingsPageNode node : children) {
			SettingsPageNode result = node.getDefaultNode();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The first child node; throws {@link java.util.NoSuchElementException} if there is none.
	 */
	public SettingsPageNode getFirstNode() {
		return children.iterator().next();
	}

	public String getLabel() {
		if (page == null) {
			return ""; //$NON-NLS-1$
		}
		return page.getLabel();
	}

	public ISettingsPage getPage() {
		return page;
	}

	public SettingsPageNode getParent() {
		return parent;
	}

	protected SettingsPageNode getRoot() {
		SettingsPageNode root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	/**
	 * The node of <code>page</code> (by id), null if none.
	 */
	public SettingsPageNode selectNode(ISettingsPage page) {
		if (page == null) {
			return null;
		}
		return selectNode(page.getId());
	}

	/**
	 * The node of the page with the id <code>id</code> (depth first), null if none.
	 */
	public SettingsPageNode selectNode(String id) {
		if (id == null) {
			return null;
		}
		if (page != null && id.equals(page.getId())) {
			return this;
		}
		for (SettingsPageNode node : children) {
			SettingsPageNode result = node.selectNode(id);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public int size() {
		return children.size();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
