/*
 * Base for signature containers that keeps the backend object given at construction, a
 * per-instance attribute map and an event dispatcher. Listener registration and change
 * notifications are forwarded to that dispatcher. Subclasses supply their entries through
 * getEntries, which getSize counts, and may override the two validator factory hooks. getAdapter
 * maps the validator and validator-factory interfaces to those hooks, so a subclass that keeps the
 * defaults gets null. A locator change reaches listeners as a change of the attribute named by
 * ATTR_LOCATOR.
 */
package de.obvara.security.signature;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;

public abstract class AbstractSignatureContainer<T extends ISignatureContainerEntry>
		implements ISignatureContainer<T>, IAdapterSupport, INotificationSupport {
	public static final String ATTR_LOCATOR = "locator";

	/**
	 * Created with this container as the event source; listeners added here receive what
	 * triggerChanged and triggerEvent send.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);

	private final IAttributeSupport attributeSupport = new AttributeMap();

	private final Object impl;

	protected AbstractSignatureContainer(Object impl) {
		this.impl = impl;
	}

	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return null;
	}

	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return null;
	}

	/**
	 * Compares class objects by identity, so only these two exact interfaces match and any other
	 * type gives null. clazz.cast passes through the null the default hooks return.
	 */
	public <C> C getAdapter(Class<C> clazz) {
		if (clazz == ISignatureContainerValidatorFactory.class) {
			return clazz.cast(createSignatureContainerValidatorFactory());
		}
		if (clazz == ISignatureContainerValidator.class) {
			return clazz.cast(createSignatureContainerValidator());
		}
		return null;
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	/**
	 * Calls getEntries each time, so the count follows the subclass list at that moment.
	 */
	@Override
	public int getSize() {
		return getEntries().size();
	}

	@Override
	public boolean isDetached() {
		return false;
	}

	public boolean isInternal() {
		return !isDetached();
	}

	/**
	 * The locator has changed.
	 * <p>
	 * Notify interested listeners.
	 * 
	 * @param oldValue
	 *            The old value of the locator
	 * @param newValue
	 *            The new value of the locator
	 * 
	 */
	protected void locatorChanged(ILocator oldValue, ILocator newValue) {
		triggerChanged(ATTR_LOCATOR, oldValue, newValue);
	}

	@Override
	public final Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public final Object setAttribute(Object key, Object o) {
		return attributeSupport.setAttribute(key, o);
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
