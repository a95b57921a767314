/*
 * Builds tree nodes by asking registered factories in registration order, then falling back to a
 * standard factory. The model stays its own model and binds each factory to itself on
 * registration.
 */
package com.rentatix.developer.explorer.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardTreeModel implements ITreeModel {
	private List<ITreeNodeFactory> factories = new ArrayList<ITreeNodeFactory>();

	private ITreeNodeFactory defaultFactory = new StandardTreeNodeFactory(this);

	@Override
	public ITreeNode createTreeNode(Object object) {
		// Objects that are already nodes are returned as they are and never re-wrapped.
		if (object instanceof ITreeNode) {
			return (ITreeNode) object;
		}
		Iterator<ITreeNodeFactory> iterator = factories.iterator();
		while (iterator.hasNext()) {
			ITreeNodeFactory factory = iterator.next();
			ITreeNode node = factory.createTreeNode(object);
			// A factory declines an object by returning null.
			if (node != null) {
				return node;
			}
		}
		return defaultFactory.createTreeNode(object);
	}

	@Override
	public ITreeModel getModel() {
		return this;
	}

	@Override
	public void registerTreeNodeFactory(ITreeNodeFactory factory) {
		factories.add(factory);
		factory.setModel(this);

	}

	@Override
	public void setModel(ITreeModel treeModel) {
		// ignore, not settable.
	}

	@Override
	public void unregisterTreeNodeFactory(ITreeNodeFactory factory) {
		factories.remove(factory);
		// Unregistering detaches the factory by setting its model to null.
		factory.setModel(null);
	}

}
