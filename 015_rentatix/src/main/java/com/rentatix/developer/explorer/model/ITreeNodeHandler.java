/*
 * Callback that answers, for a given node, its children, parent, texts, icon name and container
 * status, and runs named operations on it.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.functor.FunctorException;

public interface ITreeNodeHandler {
	public ITreeNode[] getChildren(ITreeNode node);

	public String getDescription(ITreeNode node);

	public String getIconName(ITreeNode node);

	public String getLabel(ITreeNode node);

	public ITreeNode getParent(ITreeNode node);

	public String getTip(ITreeNode node);

	public Object invoke(ITreeNode treeNode, String method) throws FunctorException;

	public boolean isContainer(ITreeNode node);
}
