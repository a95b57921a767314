/*
 * Base for container parts that hand their work to an implementor object built lazily. The
 * implementor comes from the configured "implementor" child element, with its type chosen by the
 * subclass through getImplementorType. When the implementor supports a context, it receives this
 * behavior as that context. Serialization writes the implementor back, either by letting it
 * serialize itself or by recording its class name.
 */
package de.obvara.service.container;

import de.obvara.tools.component.ComponentInternalException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class ServiceContainerBehavior extends ServiceContainerPart
		implements IServiceContainerBehavior {

	/**
	 * Owning context; null for behaviors built directly on a container.
	 */
	private final ServiceContainerContext serviceContainerContext;

	private Object implementor;

	protected ServiceContainerBehavior(CommonServiceContainer container) {
		super(container);
		// Built directly on a container, so there is no owning context and
		// getServiceContainerContext returns null.
		this.serviceContainerContext = null;
	}

	protected ServiceContainerBehavior(
			ServiceContainerContext serviceContainerContext) {
		super(serviceContainerContext.basicGetServiceContainerContainer());
		this.serviceContainerContext = serviceContainerContext;
	}

	protected ServiceContainerContext basicGetServiceContainerContext() {
		return serviceContainerContext;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
	}

	/**
	 * Returns null when the configuration has no implementor element; creation failures are
	 * rethrown as configuration errors.
	 */
	protected Object createImplementor() throws ConfigurationException {
		IElement implementorElement = getElement().element("implementor");
		if (implementorElement != null) {
			try {
				return ElementTools.createObject(implementorElement,
						getImplementorType(), this, Args.create());
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		return null;
	}

	/**
	 * Creates the implementor on first access, but a null result is not cached, so without an
	 * implementor element every call re-reads the configuration.
	 */
	protected Object getImplementor() {
		if (implementor == null) {
			try {
				setImplementor(createImplementor());
			} catch (ConfigurationException e) {
				throw new ComponentInternalException(e);
			}
		}
		return implementor;
	}

	protected abstract Class getImplementorType();

	@Override
	public IServiceContainerContext getServiceContainerContext() {
		return serviceContainerContext;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// The implementor element is always written, and stays empty when there is no implementor.
		IElement implementorElement = element.newElement("implementor");
		if (getImplementor() instanceof IElementSerializable) {
			((IElementSerializable) getImplementor())
					.serialize(implementorElement);
		} else if (getImplementor() != null) {
			implementorElement.setAttributeValue("class", getImplementor()
					.getClass().getName());
		}
	}

	protected void setImplementor(Object implementor) {
		this.implementor = implementor;
		// Gives the implementor this behavior as its context; a configuration failure there
		// surfaces as an unchecked container exception.
		if (implementor instanceof IContextSupport) {
			try {
				((IContextSupport) implementor).setContext(this);
			} catch (ConfigurationException e) {
				throw new ServiceContainerException(e);
			}
		}
	}

}
