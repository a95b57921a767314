/*
 * Defines a node of an object tree: its children, parent, factory, model and wrapped object,
 * whether it is a container, and calling named operations on it.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.presentation.IPresentationSupport;

public interface ITreeNode extends IPresentationSupport {
	public ITreeNode[] getChildren();

	public ITreeNodeFactory getFactory();

	public ITreeModel getModel();

	public Object getObject();

	public ITreeNode getParent();

	public Object invoke(String method) throws FunctorException;

	public boolean isContainer();
}
