/*
 * Wraps an IDevice, optionally together with a device provider, and keeps listeners, notices and
 * attributes on the wrapper instead of on the delegate device. Both constructors attach the
 * listener field to every event type of the delegate, which re-fires each event through the local
 * dispatcher. Notices added here are held locally and reported after the delegate's; attributes
 * stay in the local map. dispose reverses the subscription and clears all local state, so it
 * should be called once the wrapper is no longer used.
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
 * A special {@link DelegatingDevice} that avoids back references to the
 * original (normally internal) device provider. In addition, this implementation
 * can be used to store additional device state that is lost by the delegate
 * device (e.g. notices).
 * 
 * 
 */
public class FirewallDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>>
		extends DelegatingDevice<PD, PO> {

	/**
	 * Declared before listener on purpose: the method reference below is bound to this field when
	 * the initializer runs, and a null receiver would throw NullPointerException.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	// forwards all events of the delegate to our own listeners
	private final INotificationListener<Event> listener = eventDispatcher::triggerEvent;

	/**
	 * Used when no provider is given; only the delegate device is passed on.
	 */
	public FirewallDevice(IDevice aDevice) {
		super(aDevice);
		aDevice.addNotificationListener(EventType.ALWAYS, this.listener);
	}

	public FirewallDevice(PO deviceProvider, IDevice aDevice) {
		// The superclass takes the device first and the provider second, which is the reverse of
		// this constructor's parameter order.
		super(aDevice, deviceProvider);
		// dispose removes this same stored instance, which a second method reference expression
		// would not match.
		aDevice.addNotificationListener(EventType.ALWAYS, this.listener);
	}

	@Override
	public void addNotice(INotice delta) {
		this.notices.add(delta);
		// Fires with old value null and the notice as new value; removal fires the notice as old
		// value and null as new.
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
		// Reads the delegate's notices straight from getDelegate(); with delegate notices [a] and
		// local [b] the result is the unmodifiable copy [a, b].
		result.addAll(getDelegate().getNotices());
		result.addAll(this.notices);
		return Collections.unmodifiableList(result);
	}

	@Override
	public Object removeAttribute(Object key) {
		return this.attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice delta) {
		// Local notices take priority: only when the local list lacks the notice does the
		// inherited removeNotice decide.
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
