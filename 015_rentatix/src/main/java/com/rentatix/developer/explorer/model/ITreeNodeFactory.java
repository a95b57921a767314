/*
 * Turns an object into a tree node and holds a settable model.
 */
package com.rentatix.developer.explorer.model;

public interface ITreeNodeFactory {
	public ITreeNode createTreeNode(Object object);

	public ITreeModel getModel();

	public void setModel(ITreeModel treeModel);

}
