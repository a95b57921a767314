/*
 * Wraps a device so that attributes, notices and notification listeners are held here, while
 * DelegatingDevice handles everything else. Each constructor subscribes to all events of the
 * delegate and fires them again through this device's own dispatcher. A listener added here
 * therefore hears the delegate's events and the local notice events alike. Attributes are purely
 * local, while getNotices merges the delegate's notices with the local ones. dispose removes the
 * subscription and empties local state.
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
 * a firewall device keeps its own attributes, notices and listeners and
 * delegates the remaining behavior to another device
 * 
 * @param <PD>
 *            The provider type of the delegate device
 * @param <PO>
 *            The provider type of this device
 */
public class FirewallDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>>
		extends DelegatingDevice<PD, PO> {

	private final EventDispatcher eventDispatcher;

	private final List<INotice> notices;

	private final AttributeMap attributes;

	/**
	 * Stored so that dispose can remove the same listener instance the constructor registered.
	 */
	private final INotificationListener<Event> listener;

	public FirewallDevice(IDevice<? extends PD> delegate) {
		super(delegate);
		eventDispatcher = new EventDispatcher(this);
		notices = new CopyOnWriteArrayList<>();
		attributes = new AttributeMap();
		listener = eventDispatcher::triggerEvent;
		delegate.addNotificationListener(EventType.ALWAYS, listener);
	}

	/**
	 * Same setup as the one-argument constructor, but it also hands a PO-typed device to the
	 * superclass.
	 */
	public FirewallDevice(PO device, IDevice<? extends PD> delegate) {
		super(device, delegate);
		eventDispatcher = new EventDispatcher(this);
		notices = new CopyOnWriteArrayList<>();
		attributes = new AttributeMap();
		listener = eventDispatcher::triggerEvent;
		delegate.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// An old value of null and a new value of the notice mark an addition; removeNotice fires
		// the mirror form.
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
		// No event is fired for the cleared local notices.
		super.clearNotices();
	}

	/**
	 * Releases all acquired resources.
	 */
	public void dispose() {
		// Removing the forwarder before clearing keeps late delegate events from reaching
		// listeners that are about to be dropped.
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
		ArrayList<INotice> res = new ArrayList<>();
		// Unlike the other getNotices overrides, this one asks the delegate directly rather than
		// going through super. Delegate notices come first, then local ones, in an unmodifiable
		// copy.
		res.addAll(getDelegate().getNotices());
		res.addAll(notices);
		return Collections.unmodifiableList(res);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// When the notice is local, only the local copy is removed and the superclass is not
		// consulted.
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
