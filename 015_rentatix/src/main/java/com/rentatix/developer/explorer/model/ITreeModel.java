/*
 * A tree model is itself a node factory that also keeps a set of node factories, which can be
 * registered and unregistered at run time.
 */
package com.rentatix.developer.explorer.model;

public interface ITreeModel extends ITreeNodeFactory {

	public void registerTreeNodeFactory(ITreeNodeFactory factory);

	public void unregisterTreeNodeFactory(ITreeNodeFactory factory);

}
