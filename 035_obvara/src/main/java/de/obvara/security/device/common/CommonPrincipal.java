/*
 * Base principal bound to one device and a fixed id, carrying a free attribute map, a list of
 * notices and its own event dispatcher. Adding, removing and clearing notices each fire an
 * AttributeChangedEvent named "notices" through the dispatcher to registered listeners. getValue
 * looks names up in a private map; subclasses extend it with computed fields.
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
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A specific entitlement to perform action provided by a specific
 * {@link IDevice}.
 * 
 */
public abstract class CommonPrincipal implements IPrincipal, IAccessSupport {

	private final AttributeMap attributes = new AttributeMap();
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final String id;
	private final IDevice device;

	/**
	 * Shared with subclasses, which guard their lazily created fields with it.
	 */
	protected final Object lock = new Object();

	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Copy-on-write lets callers iterate the list returned by getNotices while notices are added
	 * or removed. The returned list is the live list, not a copy.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<>();

	public CommonPrincipal(IDevice device, String id) {
		super();
		this.device = device;
		// The id check applies only when the JVM runs with assertions enabled.
		assert id != null;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// Fired with a null old value and the notice as new value, so listeners can tell additions
		// apart.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Both values are null, which marks a full clear rather than a single removal.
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
	public List<INotice> getNotices() {
		return notices;
	}

	public Object getValue(String name) throws FieldException {
		// Returns null for names not present in the map and throws nothing here.
		return values.get(name);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// Listeners are notified only when the notice was actually in the list.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return false;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	@Override
	public boolean supportsApplication(String id) {
		// Accepts every application id; subclasses narrow this.
		return true;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}
}
