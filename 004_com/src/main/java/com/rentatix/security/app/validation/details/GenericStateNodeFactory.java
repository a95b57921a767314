/*
 * Creates state nodes either by passing the call to an IStateNodeFactory adapted from the
 * validation target or, failing that, by instantiating a configured node class through
 * ObjectTools. The class is named by the "nodeclass" attribute of the element given to configure
 * and is resolved lazily on first use, together with the context supplied through setContext; a
 * resolution failure is kept and thrown when a node is requested. So configure and setContext must
 * be called before the first createNode, unless setNodeClass supplies the class directly.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

public class GenericStateNodeFactory implements IStateNodeFactory, IElementConfigurable, IContextSupport {

	private IElement element;

	private Object context;

	private Class nodeClass;

	private ObjectCreationException nodeClassException;

	/**
	 * On by default; configure reads the "delegateToTarget" attribute and keeps the current value
	 * when it is absent.
	 */
	private boolean delegateToTarget = true;

	public GenericStateNodeFactory() {
		super();
	}

	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		setDelegateToTarget(ElementTools.getBool(element, "delegateToTarget", isDelegateToTarget())); //$NON-NLS-1$
	}

	protected IStateNode createNode(Class[] type, Object[] arguments) throws ObjectCreationException {
		Class clazz = getNodeClass();
		// getNodeClass runs first so that a failed lookup has already stored its exception, which
		// is then thrown instead of creating anything.
		if (getNodeClassException() != null) {
			throw getNodeClassException();
		}
		// Without a class and without a stored error the result is null rather than a node.
		if (clazz == null) {
			return null;
		}
		return (IStateNode) ObjectTools.createObject(clazz, IStateNode.class, type, arguments);
	}

	@Override
	public IStateNode createNode(IValidationState state) throws ObjectCreationException {
		IStateNodeFactory factory = lookupDelegateFactory(state);
		if (factory != null) {
			return factory.createNode(state);
		}
		Class[] type = { IValidationState.class };
		Object[] arguments = { state };
		return createNode(type, arguments);
	}

	@Override
	public IStateNode createNode(IValidationState state, String message)
			throws ObjectCreationException {
		IStateNodeFactory factory = lookupDelegateFactory(state);
		if (factory != null) {
			return factory.createNode(state, message);
		}
		// The arguments follow the order String, IValidationState, the same order as
		// DefaultStateNode's message constructor.
		Class[] type = { String.class, IValidationState.class };
		Object[] arguments = { message, state };
		return createNode(type, arguments);
	}

	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		// Without a context that supplies a class loader, the loader of this factory's own class
		// is used.
		return this.getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	public IElement getElement() {
		return element;
	}

	public Class getNodeClass() {
		if (nodeClass == null) {
			try {
				// On failure nodeClass stays null, so the next call tries the lookup again and
				// replaces the stored exception.
				nodeClass = ElementTools.createClass(getElement(), "nodeclass", Object.class, getContext()); //$NON-NLS-1$
			} catch (ObjectCreationException e) {
				nodeClassException = e;
			}
		}
		return nodeClass;
	}

	public ObjectCreationException getNodeClassException() {
		return nodeClassException;
	}

	public boolean isDelegateToTarget() {
		return delegateToTarget;
	}

	protected IStateNodeFactory lookupDelegateFactory(IValidationState state) {
		// Unlike DefaultStateNodeFactory, the adapter is sought on the target's impl rather than
		// on the state; with delegation off or no target, null comes back and the node class is
		// used.
		if (isDelegateToTarget() && state.getValidationTarget() != null) {
			return AdapterTools.getAdapter(state.getValidationTarget().getImpl(),
					IStateNodeFactory.class, null);
		}
		return null;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setDelegateToTarget(boolean delegateToTarget) {
		this.delegateToTarget = delegateToTarget;
	}

	public void setNodeClass(Class nodeClass) {
		// A class set here is used as is, since getNodeClass only consults the element while
		// nodeClass is null.
		this.nodeClass = nodeClass;
	}

}
