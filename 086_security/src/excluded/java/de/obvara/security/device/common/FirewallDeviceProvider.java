/*
 * Abstract wrapper around a device provider that holds attributes, notices and listeners locally
 * and leaves the rest of the provider behaviour to DelegatingDeviceProvider. Events from the
 * wrapped provider are passed on through this provider's own dispatcher, so subscribers here get
 * them alongside the notice events raised here. Subclasses can fire further events on the same
 * dispatcher through getEventDispatcher. dispose must be called to unsubscribe from the wrapped
 * provider.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * a firewall device provider keeps its own attributes, notices and listeners
 * and delegates the remaining behavior to another device provider
 * 
 * @param <DD>
 *            The type of IDevice of the delegate provider
 * @param <DO>
 *            The type of IDevice of this provider
 */
public abstract class FirewallDeviceProvider<DD extends IDevice<?>, DO extends IDevice<?>>
		extends DelegatingDeviceProvider<DD, DO> {

	private final EventDispatcher eventDispatcher;

	private final List<INotice> notices;

	private final AttributeMap attributes;

	/**
	 * The forwarding method reference, kept so that dispose can unregister exactly this instance.
	 */
	private final INotificationListener<Event> listener;

	/**
	 * Takes a raw IDeviceProvider. Because of the subscription at the end, the wrapped provider
	 * holds a reference to this object until dispose runs.
	 */
	public FirewallDeviceProvider(IDeviceProvider provider) {
		super(provider);
		eventDispatcher = new EventDispatcher(this);
		notices = new CopyOnWriteArrayList<INotice>();
		attributes = new AttributeMap();
		listener = eventDispatcher::triggerEvent;
		provider.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// Fires after the list is updated, so a listener that reads getNotices already sees the
		// new notice.
		eventDispatcher.triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		super.clearNotices();
	}

	/**
	 * Releases all acquired resources.
	 */
	public void dispose() {
		// Unsubscribing comes first, so no forwarded event arrives while the local state is being
		// cleared.
		getDelegate().removeNotificationListener(EventType.ALWAYS, listener);
		attributes.clear();
		notices.clear();
		eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Gives subclasses the dispatcher that both forwarded and local events pass through, so their
	 * own events reach the same listeners.
	 */
	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	public List<INotice> getNotices() {
		ArrayList<INotice> res = new ArrayList<INotice>();
		// Superclass notices come first, then local ones, copied into a list that callers cannot
		// modify.
		res.addAll(super.getNotices());
		res.addAll(notices);
		return Collections.unmodifiableList(res);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		if (notices.remove(notice)) {
			eventDispatcher.triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return super.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
