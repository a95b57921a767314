/*
 * Holds the tree model a node factory belongs to, set at construction or later through setModel;
 * nodes created by the factory reach the model through it.
 */
package com.rentatix.developer.explorer.model;

public abstract class CommonTreeNodeFactory implements ITreeNodeFactory {

	private ITreeModel model;

	public CommonTreeNodeFactory() {
		super();
	}

	public CommonTreeNodeFactory(ITreeModel model) {
		super();
		this.model = model;
	}

	@Override
	public ITreeModel getModel() {
		return model;
	}

	@Override
	public void setModel(ITreeModel model) {
		this.model = model;
	}

}
