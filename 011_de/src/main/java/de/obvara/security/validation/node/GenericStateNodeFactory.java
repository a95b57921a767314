/*
 * Builds state nodes reflectively from a node class named by the "nodeclass" entry of its
 * configuration element, passing the state, and optionally a name, to the matching constructor.
 * Before that, it may hand creation to a factory adapted from the validation target's
 * implementation object, when delegateToTarget is on (the default). configure and setContext
 * should come before the first createNode, because the class is resolved from the element and
 * context on first use and then cached.
 */
package de.obvara.security.validation.node;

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

/**
 * A configurable generic node factory.
 * 
 */
public class GenericStateNodeFactory implements IStateNodeFactory,
		IElementConfigurable, IContextSupport {
	private IElement element;

	private Object context;

	private Class nodeClass;

	private ObjectCreationException nodeClassException;
	/**
	 * True by default; configure can override it from the element's "delegateToTarget" flag.
	 */
	private boolean delegateToTarget;

	public GenericStateNodeFactory() {
		super();
		this.delegateToTarget = true;
	}

	@Override
	public void configure(final IElement config)
			throws ConfigurationException {
		this.element = config;
		// The current value serves as the default, so an element without the flag keeps delegation
		// on.
		setDelegateToTarget(ElementTools.getBool(config, "delegateToTarget",
				isDelegateToTarget()));
	}

	protected IStateNode createNode(final Class[] paramClasses,
			final Object[] paramValues) throws ObjectCreationException {
		Class nodeClass = getNodeClass();
		// A resolution failure recorded by getNodeClass is rethrown here instead of returning
		// null.
		if (getNodeClassException() != null) {
			throw getNodeClassException();
		}
		if (nodeClass == null) {
			return null;
		}
		// paramClasses picks the constructor, either (IValidationState) or (String,
		// IValidationState), matching the two constructors of the node classes; the object is
		// requested as an IStateNode.
		return (IStateNode) ObjectTools.createObject(nodeClass,
				IStateNode.class, paramClasses, paramValues);
	}

	@Override
	public IStateNode createNode(final IValidationState state)
			throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		// A factory supplied by the target takes precedence over the configured class.
		IStateNodeFactory delegate = lookupDelegateFactory(state);
		if (delegate != null) {
			return delegate.createNode(state);
		}
		return createNode(new Class[] { IValidationState.class },
				new Object[] { state });
	}

	@Override
	public IStateNode createNode(final IValidationState state,
			final String name) throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		IStateNodeFactory delegate = lookupDelegateFactory(state);
		if (delegate != null) {
			return delegate.createNode(state, name);
		}
		return createNode(new Class[] { String.class, IValidationState.class },
				new Object[] { name, state });
	}

	public ClassLoader getClassLoader() {
		// Uses the context's class loader when the context offers one, otherwise the loader of
		// this class.
		return context instanceof IClassLoaderSupport ? ((IClassLoaderSupport) context)
				.getClassLoader() : getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	public IElement getElement() {
		return element;
	}

	public Class getNodeClass() {
		// Resolves lazily and caches only on success. A failure leaves the class null and stores
		// the exception, so the next call tries again.
		if (nodeClass == null) {
			try {
				nodeClass = ElementTools.createClass(getElement(), "nodeclass",
						Object.class, getContext());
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

	protected IStateNodeFactory lookupDelegateFactory(
			final IValidationState state) {
		// Needs both the flag and a validation target; the target's implementation object, not the
		// target itself, is adapted.
		if (isDelegateToTarget() && state.getValidationTarget() != null) {
			Object impl = state.getValidationTarget().getImpl();
			return AdapterTools.getAdapter(impl,
					IStateNodeFactory.class, null);
		}
		return null;
	}

	@Override
	public void setContext(final Object context) {
		this.context = context;
	}

	/**
	 * If set to true, the factory will delegate node creation to a factory
	 * available on the target object.
	 * 
	 * @param delegate
	 */
	public void setDelegateToTarget(boolean delegate) {
		this.delegateToTarget = delegate;
	}

	/**
	 * Sets the class directly, bypassing the lookup from the configuration element.
	 */
	public void setNodeClass(final Class pageClass) {
		this.nodeClass = pageClass;
	}

}
