/*
 * Node for an object matched by a declared factory. Each presentation question goes to the handler
 * with this node, so the handler can read the wrapped object. These questions are children, label,
 * tip, description, icon, container status and invoke. Without a handler the node uses the
 * CommonTreeNode defaults. The factory gives the same handler to every node it creates.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.functor.FunctorException;

public class DeclaredTreeNode extends CommonTreeNode {

	private final Object object;

	private final ITreeNodeHandler handler;

	public DeclaredTreeNode(ITreeNodeFactory factory, Object object,
			ITreeNodeHandler handler) {
		super(factory);
		this.handler = handler;
		this.object = object;
	}

	@Override
	public ITreeNode[] getChildren() {
		// getObject is not delegated, so the handler always sees the object passed to the
		// constructor.
		if (handler != null) {
			return handler.getChildren(this);
		}
		return super.getChildren();
	}

	@Override
	public String getDescription() {
		if (handler != null) {
			return handler.getDescription(this);
		}
		return super.getDescription();
	}

	public ITreeNodeHandler getHandler() {
		return handler;
	}

	public String getIconName() {
		if (handler != null) {
			return handler.getIconName(this);
		}
		return super.getIconName();
	}

	@Override
	public String getLabel() {
		if (handler != null) {
			return handler.getLabel(this);
		}
		return super.getLabel();
	}

	public Object getObject() {
		return object;
	}

	@Override
	public ITreeNode getParent() {
		return null;
	}

	@Override
	public String getTip() {
		if (handler != null) {
			return handler.getTip(this);
		}
		return super.getTip();
	}

	@Override
	public Object invoke(String name) throws FunctorException {
		if (handler != null) {
			return handler.invoke(this, name);
		}
		return super.invoke(name);
	}

	@Override
	public boolean isContainer() {
		if (handler != null) {
			return handler.isContainer(this);
		}
		// Without a handler the node is a leaf, which matches the empty children from the default.
		return false;
	}

}
