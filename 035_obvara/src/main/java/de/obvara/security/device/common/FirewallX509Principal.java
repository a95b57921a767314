/*
 * Wraps an IX509Principal and keeps listeners, notices and attributes on the wrapper instead of on
 * the delegate principal. The constructor attaches the listener field to every event type of the
 * delegate, so each delegate event is re-fired by the local dispatcher to listeners registered
 * here. Added notices live in a local list and are reported after the delegate's, and attributes
 * are held only in the local map. dispose detaches the listener and clears all local state.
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
 * A special {@link DelegatingX509Principal} that avoids back references to the
 * original (normally internal) device provider. In addition, this
 * implementation can be used to store additional principal state that is lost
 * by the delegate x509 principal (e.g. notices).
 * 
 * 
 */
public class FirewallX509Principal extends DelegatingX509Principal {

	/**
	 * Has to be initialized before listener, because the method reference below captures this
	 * field's value and would throw NullPointerException on null.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Copy-on-write, so getNotices can copy it while notices are added or removed on other
	 * threads.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	// forwards all events of the delegate to our own listeners
	private final INotificationListener<Event> listener = eventDispatcher::triggerEvent;

	public FirewallX509Principal(IDevice aDevice, IX509Principal delegate) {
		super(aDevice, delegate);
		// The same field instance is removed again in dispose; a fresh method reference would not
		// be found by removeNotificationListener.
		delegate.addNotificationListener(EventType.ALWAYS, this.listener);
	}

	@Override
	public void addNotice(INotice delta) {
		this.notices.add(delta);
		// An event with old value null and new value the notice signals an addition; removal sends
		// the notice as old value.
		this.eventDispatcher.triggerEvent(
				new AttributeChangedEvent(this, "notices", null, delta));
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		this.eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		this.notices.clear();
		// Clears the local list first and then runs the inherited clearNotices.
		super.clearNotices();
	}

	public void dispose() {
		getDelegate().removeNotificationListener(EventType.ALWAYS, this.listener);
		this.attributes.clear();
		this.notices.clear();
		this.eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(Object key) {
		return this.attributes.getAttribute(key);
	}

	@Override
	public List<INotice> getNotices() {
		ArrayList<INotice> result = new ArrayList<INotice>();
		// With inherited notices [a] and local [b] the result is [a, b], and it cannot be
		// modified.
		result.addAll(super.getNotices());
		result.addAll(this.notices);
		return Collections.unmodifiableList(result);
	}

	@Override
	public Object removeAttribute(Object key) {
		return this.attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice delta) {
		if (this.notices.remove(delta)) {
			this.eventDispatcher.triggerEvent(
					new AttributeChangedEvent(this, "notices", delta, null));
			return true;
		}
		return super.removeNotice(delta);
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		this.eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return this.attributes.setAttribute(key, value);
	}

}
