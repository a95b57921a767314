/*
 * Base for credentials belonging to a device: holds a fixed id and device, an attribute map, a
 * notice list and an event dispatcher, and fires an AttributeChangedEvent on "notices" whenever
 * the list changes through the notice methods. Subclasses supply label and name and can reach the
 * attributes and dispatcher directly. Unlike the device provider base, listener registration goes
 * straight to the dispatcher with no locking and no first or last listener hooks.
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
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CommonCredential implements ICredential,
		INotificationSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final String id;

	private final IDevice device;

	/**
	 * Offered to subclasses for their own synchronization; nothing here locks on it.
	 */
	protected final Object lock = new Object();

	/**
	 * Copy-on-write so readers of getNotices can iterate while others change the list.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	public CommonCredential(IDevice device, String id) {
		super();
		this.device = device;
		// Checked only when assertions are enabled; the device is stored without any check.
		assert id != null;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// Old value null, new value the added notice.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Both values null mark a reset of the whole list.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public abstract String getLabel();

	@Override
	public abstract String getName();

	@Override
	public List<INotice> getNotices() {
		// Live list: changes made directly through it bypass the events.
		return notices;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// Only an actual removal fires, with the notice as old value and null as new.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice,
					null));
			return true;
		}
		return false;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}
}
