/*
 * Wraps an ICredential so that listeners, notices and attributes are kept on this object instead
 * of on the delegate. The constructor subscribes the listener field to every event type of the
 * delegate, and that listener re-fires each event through the local dispatcher, so code listening
 * here still sees the delegate's events. Notices added here stay in the local list and are listed
 * after the delegate's. Attributes never reach the delegate. dispose detaches the listener and
 * empties the local state.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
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
 * A special {@link DelegatingCredential} that avoids back references to the
 * original (normally internal) device provider. In addition, this implementation
 * can be used to store additional credential state that is lost by the delegate
 * credential (e.g. notices).
 * 
 * 
 */
public class FirewallCredential extends DelegatingCredential {

	/**
	 * Must stay declared before listener, because field initializers run in textual order and a
	 * method reference on a still-null field throws NullPointerException during construction.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * A CopyOnWriteArrayList lets getNotices copy the list while other threads add or remove
	 * notices, without a ConcurrentModificationException.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	// forwards all events of the delegate to our own listeners
	private final INotificationListener<Event> listener = eventDispatcher::triggerEvent;

	public FirewallCredential(IDevice device, ICredential delegate) {
		super(device, delegate);
		// Registers the stored field rather than a new method reference, so dispose can hand the
		// identical instance back to removeNotificationListener.
		delegate.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(INotice delta) {
		this.notices.add(delta);
		// An old value of null and a new value of the notice mark an addition; removeNotice sends
		// the reverse pair.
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
		// An event is fired only when the notice was in the local list; otherwise the inherited
		// removeNotice runs and its result is returned.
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
