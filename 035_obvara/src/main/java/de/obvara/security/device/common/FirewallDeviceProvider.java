/*
 * Abstract base that wraps an IDeviceProvider and keeps its own listeners, notices and attributes
 * apart from the delegate provider. The constructor attaches the listener field to every event
 * type of the delegate, forwarding each event to the local dispatcher, which all other members
 * reach through getEventDispatcher. Notices added here are listed after the delegate's, and
 * attributes stay local. dispose detaches the listener and clears local state.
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
 * A special {@link DelegatingDeviceProvider} that keeps its own notices,
 * attributes and listeners apart from the delegate device provider.
 * 
 * 
 */
public abstract class FirewallDeviceProvider<DD extends IDevice, DO extends IDevice>
		extends DelegatingDeviceProvider<DD, DO> {

	/**
	 * Declared before listener, since the listener initializer calls getEventDispatcher and field
	 * initializers run in textual order.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	// forwards all events of the delegate to our own listeners
	private final INotificationListener<Event> listener = getEventDispatcher()::triggerEvent;

	/**
	 * The delegate is taken as a raw IDeviceProvider; the listener is attached with
	 * EventType.ALWAYS so every delegate event reaches this object's listeners.
	 */
	public FirewallDeviceProvider(IDeviceProvider delegate) {
		super(delegate);
		delegate.addNotificationListener(EventType.ALWAYS, this.listener);
	}

	@Override
	public void addNotice(INotice delta) {
		this.notices.add(delta);
		// Marks an addition with old value null and new value the notice; removeNotice sends the
		// reverse.
		getEventDispatcher().triggerEvent(
				new AttributeChangedEvent(this, "notices", null, delta));
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		getEventDispatcher().addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		this.notices.clear();
		super.clearNotices();
	}

	public void dispose() {
		// Must pass the stored listener, because only that instance was registered on the
		// delegate.
		getDelegate().removeNotificationListener(EventType.ALWAYS, this.listener);
		this.attributes.clear();
		this.notices.clear();
		getEventDispatcher().clear();
	}

	@Override
	public Object getAttribute(Object key) {
		return this.attributes.getAttribute(key);
	}

	/**
	 * Also called from the listener field initializer, so an override runs during this
	 * constructor, before any subclass fields are set.
	 */
	protected EventDispatcher getEventDispatcher() {
		return this.eventDispatcher;
	}

	@Override
	public List<INotice> getNotices() {
		ArrayList<INotice> result = new ArrayList<INotice>();
		// Delegate notices come first, then local ones, copied into an unmodifiable list.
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
			getEventDispatcher().triggerEvent(
					new AttributeChangedEvent(this, "notices", delta, null));
			return true;
		}
		return super.removeNotice(delta);
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		getEventDispatcher().removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return this.attributes.setAttribute(key, value);
	}

}
