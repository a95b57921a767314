/*
 * Tree node backed by a map, by default a new HashMap. Each child is a fresh entry node made from
 * one map entry.
 */
package com.rentatix.developer.explorer.model;

import java.util.HashMap;
import java.util.Map;

public class MapTreeNode extends CommonTreeNode {
	private final Map children;

	public MapTreeNode(ITreeNodeFactory factory) {
		this(factory,new HashMap());
	}

	public MapTreeNode(ITreeNodeFactory factory, Map children) {
		super(factory);
		this.children = children;
	}

	@Override
	public ITreeNode[] getChildren() {
		ITreeNode result[] = new ITreeNode[children.size()];
		int i = 0;
		for (Object element : children.entrySet()) {
			Map.Entry entry = (Map.Entry) element;
			Object k = entry.getKey();
			// Only the value is wrapped by the model. The model also serves as the factory of the
			// entry, which keeps its raw key.
			ITreeNode v = getModel().createTreeNode(entry.getValue());
			result[i++] = new MapEntryTreeNode(getModel(), this, k, v);
		}
		// Child order follows the map's iteration order.
		return result;
	}

	@Override
	public String getLabel() {
		return "Map";
	}

	@Override
	public Object getObject() {
		return children;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

}
