/*
 * Default behaviour for tree nodes: no children, no parent, no icon, invoke returns null, and a
 * label from the wrapped object's string form. The model is reached through the factory that made
 * the node, so it is only available once that factory's model is set. The description defaults to
 * the tip, and the tip defaults to the label, so overriding getLabel alone changes all three.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.string.StringTools;

public abstract class CommonTreeNode implements ITreeNode {

	private final ITreeNodeFactory factory;

	public CommonTreeNode(ITreeNodeFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public ITreeNode[] getChildren() {
		return new ITreeNode[0];
	}

	@Override
	public String getDescription() {
		// same as tool tip as default
		return getTip();
	}

	@Override
	public ITreeNodeFactory getFactory() {
		return factory;
	}

	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return StringTools.safeString(getObject());
	}

	@Override
	public ITreeModel getModel() {
		return getFactory().getModel();
	}

	@Override
	public ITreeNode getParent() {
		return null;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public Object invoke(String name) throws FunctorException {
		return null;
	}

}
