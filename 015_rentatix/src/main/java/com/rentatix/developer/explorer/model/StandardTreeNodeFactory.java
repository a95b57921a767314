/*
 * Maps an object to a node kind by its runtime type. Anything not matched becomes a bean node.
 */
package com.rentatix.developer.explorer.model;

import java.util.List;
import java.util.Map;

public class StandardTreeNodeFactory extends CommonTreeNodeFactory {

	public StandardTreeNodeFactory() {
		super();
	}

	public StandardTreeNodeFactory(ITreeModel model) {
		super(model);
	}

	@Override
	public ITreeNode createTreeNode(Object object) {
		// Checks run in order. Primitive arrays such as int[] are not Object[], so they become
		// bean nodes, as do null, Character and any other type.
		if (object instanceof Object[]) {
			return new ArrayTreeNode(this, (Object[]) object);
		}
		if (object instanceof List) {
			return new ListTreeNode(this, (List) object);
		}
		if (object instanceof Map) {
			return new MapTreeNode(this, (Map) object);
		}
		if (object instanceof String) {
			return new PrimitiveTreeNode(this, object);
		}
		if (object instanceof Number) {
			return new PrimitiveTreeNode(this, object);
		}
		if (object instanceof Boolean) {
			return new PrimitiveTreeNode(this, object);
		}
		return new BeanTreeNode(this, object);
	}

}
