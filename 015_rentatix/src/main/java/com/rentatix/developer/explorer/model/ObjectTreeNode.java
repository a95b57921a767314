package com.rentatix.developer.explorer.model;

import de.obvara.tools.string.StringTools;

/**
 * Base for nodes that wrap a single value; subclasses decide whether it is a container.
 */
public abstract class ObjectTreeNode extends CommonTreeNode {
	private final Object object;

	public ObjectTreeNode(ITreeNodeFactory factory, Object object) {
		super(factory);
		this.object = object;
	}

	@Override
	public String getLabel() {
		// A null object gives a label through safeString instead of failing.
		return StringTools.safeString(object);
	}

	@Override
	public Object getObject() {
		return object;
	}

}
