package com.rentatix.developer.explorer.model;

/**
 * Leaf node for strings, numbers and booleans; it never reports children as a container.
 */
public class PrimitiveTreeNode extends ObjectTreeNode {

	public PrimitiveTreeNode(ITreeNodeFactory factory,
			Object object) {
		super(factory, object);
	}

	@Override
	public boolean isContainer() {
		return false;
	}


}
