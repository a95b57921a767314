/*
 * Base principal tied to a device and an id. It holds attributes in an AttributeMap, notices in a
 * copy-on-write list and listeners in an EventDispatcher. Changes to the notices through
 * addNotice, clearNotices and a successful removeNotice fire a "notices" AttributeChangedEvent
 * through triggerEvent, which subclasses can also call for their own bound properties.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base implementation for a {@link IPrincipal}.
 * <p>
 * The class implements bound properties and provides a lock member (protected)
 * for synchronization.
 */
public abstract class CommonPrincipal implements IPrincipal,
		INotificationSupport, IAccessSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher;

	private final String id;

	private final IDevice device;

	private final Map<String, Object> values;

	/**
	 * Copy-on-write, so callers can iterate while notices are added or removed from other threads.
	 */
	private final List<INotice> notices;

	/**
	 * The global lock object of the receiver.
	 */
	protected final Object lock;

	/**
	 * Create a new instance
	 * 
	 * @param device
	 * @param id
	 */
	public CommonPrincipal(IDevice device, String id) {
		super();
		this.lock = new Object();
		this.eventDispatcher = new EventDispatcher(this);
		this.values = new HashMap<String, Object>();
		this.notices = new CopyOnWriteArrayList<INotice>();
		this.device = device;
		// The null check runs only with assertions enabled; otherwise a null id is stored.
		assert id != null;
		this.id = id;
	}

	public void addNotice(INotice notice) {
		notices.add(notice);
		// Duplicates are kept, and the event carries the added notice as its new value.
		triggerEvent(new AttributeChangedEvent(this,
				"notices", null, notice)); //$NON-NLS-1$
	}

	public void addNotificationListener(EventType type,
			INotificationListener notificationListener) {
		eventDispatcher.addNotificationListener(type, notificationListener);
	}

	public void clearNotices() {
		notices.clear();
		// Both old and new values are null, so the event does not say which notices were dropped.
		triggerEvent(new AttributeChangedEvent(this,
				"notices", null, null)); //$NON-NLS-1$
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public String getId() {
		return id;
	}

	public List<INotice> getNotices() {
		// Returns the live list, not a copy, and changes made through it fire no event.
		return notices;
	}

	public Object getValue(String name) throws FieldException {
		// An unknown name yields null rather than a FieldException.
		return values.get(name);
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public boolean removeNotice(INotice notice) {
		// Removal drops the first element equal to the notice, and the event fires only when one
		// was present.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this,
					"notices", notice, null)); //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public void removeNotificationListener(EventType type,
			INotificationListener notificationListener) {
		eventDispatcher.removeNotificationListener(type, notificationListener);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	public boolean supportsApplication(String application) {
		return true;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
