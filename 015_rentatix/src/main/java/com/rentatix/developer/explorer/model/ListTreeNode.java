/*
 * Tree node backed by a mutable list that can hold plain objects or nodes. Each element becomes a
 * child node only when the children are requested.
 */
package com.rentatix.developer.explorer.model;

import java.util.ArrayList;
import java.util.List;

public class ListTreeNode extends CommonTreeNode {
	private final List children;

	public ListTreeNode(ITreeNodeFactory factory) {
		this(factory, new ArrayList());
	}
	
	public ListTreeNode(ITreeNodeFactory factory, List children) {
		super(factory);
		this.children = children;
	}

	public void add(Object object) {
		children.add(object);
	}

	@Override
	public ITreeNode[] getChildren() {
		ITreeNode result[] = new ITreeNode[children.size()];
		int i = 0;
		for (Object element : children) {
			// Each element goes through the model, so nodes come back unchanged while other
			// objects get a fresh wrapper on every call.
			result[i++] = getModel().createTreeNode(element);
		}
		return result;
	}

	@Override
	public String getLabel() {
		return "List";
	}

	@Override
	public Object getObject() {
		return children;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	public void remove(ITreeNode node) {
		children.remove(node);
	}

}
