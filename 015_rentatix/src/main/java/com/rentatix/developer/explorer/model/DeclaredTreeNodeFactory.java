/*
 * Factory configured from an element that declares an "objectclass" and how to present its
 * instances. configure resolves the class through the context and builds one
 * DeclaredTreeNodeHandler from the same element. createTreeNode wraps instances of that class in
 * DeclaredTreeNode and returns null for anything else, including null. setContext should come
 * before configure, and configure must come before createTreeNode, which reads objectClass.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;

public class DeclaredTreeNodeFactory extends CommonTreeNodeFactory implements
		IElementConfigurable, IContextSupport {

	private Object context;

	private Class objectClass;

	private ITreeNodeHandler handler;

	public DeclaredTreeNodeFactory() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			objectClass = ElementTools.createClass(element, "objectclass",
					Object.class, getContext());
			if (getObjectClass() == null) {
				throw new ConfigurationException("objectclass must be defined");
			}
			handler = new DeclaredTreeNodeHandler(getContext(), element);
		} catch (ObjectCreationException e) {
			// Failures while resolving the class or building the handler reach the caller as
			// ConfigurationException.
			throw new ConfigurationException(e);
		}
	}

	@Override
	public ITreeNode createTreeNode(Object object) {
		if (objectClass.isInstance(object)) {
			return new DeclaredTreeNode(this, object, handler);
		}
		return null;
	}

	public Object getContext() {
		return context;
	}

	public Class getObjectClass() {
		return objectClass;
	}

	public void setContext(Object context) {
		this.context = context;
	}

}
