/*
 * Tree node for an array: it is always a container labelled "Array", and getChildren asks the
 * model for one node per element, in order.
 */
package com.rentatix.developer.explorer.model;

public class ArrayTreeNode extends CommonTreeNode {

	private final Object[] children;

	public ArrayTreeNode(ITreeNodeFactory factory, Object[] children) {
		super(factory);
		this.children = children;
	}

	@Override
	public ITreeNode[] getChildren() {
		ITreeNode[] treeNode = new ITreeNode[children.length];
		// Child nodes are not cached, so every call to getChildren builds new nodes.
		for (int i = 0; i < children.length; i++) {
			Object object = children[i];
			treeNode[i] = getModel().createTreeNode(object);
		}
		return treeNode;
	}

	@Override
	public String getLabel() {
		return "Array";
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
