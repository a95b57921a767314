/*
 * Wraps an X.509 principal so that attributes, notices and listeners live here, while the
 * remaining principal queries go through DelegatingX509Principal to the wrapped principal. The
 * wrapped principal's events are fired again through this object's dispatcher, so listeners
 * registered here see both kinds. Because the superclass forwards directly, super.getNotices,
 * super.clearNotices and super.removeNotice act on the wrapped principal's own notices.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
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
 * a firewall x509 principal keeps its own attributes, notices and listeners
 * and delegates the remaining IX509Principal behavior to another principal
 */
public class FirewallX509Principal extends DelegatingX509Principal {

	private final EventDispatcher eventDispatcher;

	private final List<INotice> notices;

	private final AttributeMap attributes;

	/**
	 * Held so that dispose can remove the exact instance the constructor added.
	 */
	private final INotificationListener<Event> listener;

	public FirewallX509Principal(IDevice device, IX509Principal principal) {
		super(device, principal);
		eventDispatcher = new EventDispatcher(this);
		notices = new CopyOnWriteArrayList<>();
		attributes = new AttributeMap();
		listener = eventDispatcher::triggerEvent;
		// Subscribes for every event type. From here on, the wrapped principal holds a reference
		// to this object until dispose is called.
		principal.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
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
		// Clears both sides: the local notices without an event, then the wrapped principal's
		// notices through the superclass.
		super.clearNotices();
	}

	/**
	 * Releases all acquired resources.
	 */
	public void dispose() {
		getDelegate().removeNotificationListener(EventType.ALWAYS, listener);
		attributes.clear();
		notices.clear();
		eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public List<INotice> getNotices() {
		ArrayList<INotice> res = new ArrayList<INotice>();
		// For example, wrapped notices [a] and local notices [b, c] yield [a, b, c] as an
		// unmodifiable copy.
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
		// If a notice is held both locally and on the wrapped principal, one call removes it only
		// locally.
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
