/*
 * Node built in code rather than derived from an object. Label, tip, description and icon are
 * plain properties, and addChild adds children by name or by position. The node uses itself as its
 * object. getChildren renders named children through the model's node for a Map, then appends
 * indexed children, flattening containers. Container status depends only on whether any child has
 * been added.
 */
package com.rentatix.developer.explorer.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DefinedTreeNode extends CommonTreeNode {

	private String label;

	private String iconName;

	private String tip;

	private String description;

	private boolean container = true;

	private List<Object> childrenIndexed = new ArrayList<Object>();

	private Map<String, Object> childrenNamed = new LinkedHashMap<String, Object>();

	public DefinedTreeNode() {
		// Passes TreeModel.get() as the factory, so getModel returns that object's model.
		this(TreeModel.get());
	}

	public DefinedTreeNode(ITreeNodeFactory factory) {
		super(factory);
	}

	public void addChild(Object child) {
		childrenIndexed.add(child);
	}

	public void addChild(String name, Object child) {
		// Adding a child under an existing name replaces it but keeps its position in the linked
		// map.
		childrenNamed.put(name, child);
	}

	@Override
	public ITreeNode[] getChildren() {
		List<ITreeNode> result = new ArrayList<ITreeNode>();
		// named children first
		Map<String, Object> namedChildren = new HashMap<String, Object>();
		for (Iterator<Entry<String, Object>> i = childrenNamed.entrySet()
				.iterator(); i.hasNext();) {
			Map.Entry<String, Object> element = i.next();
			namedChildren.put(element.getKey(), element.getValue());
		}
		ITreeNode[] t1 = getModel().createTreeNode(namedChildren)
				.getChildren();
		result.addAll(Arrays.asList(t1));
		// indexed children
		for (Iterator<Object> i = childrenIndexed.iterator(); i.hasNext();) {
			Object value = i.next();
			ITreeNode node = getModel().createTreeNode(value);
			// A container child is flattened: an indexed child whose node has three children
			// contributes those three nodes, not one node.
			if (node.isContainer()) {
				result.addAll(Arrays.asList(node.getChildren()));
			} else {
				result.add(node);
			}
		}
		ITreeNode[] rc = new ITreeNode[result.size()];
		result.toArray(rc);
		return rc;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getObject() {
		return this;
	}

	@Override
	public String getTip() {
		return tip;
	}

	@Override
	public boolean isContainer() {
		// Only added children count; an empty node is a leaf even though getChildren would still
		// ask the model about an empty map.
		return !childrenIndexed.isEmpty() || !childrenNamed.isEmpty();
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
