/*
 * Base for device providers that holds an id, an attribute map, a list of notices and an event
 * dispatcher. Adding, removing or clearing notices fires an AttributeChangedEvent named "notices",
 * with the removed notice as old value and the added notice as new value. Listener registration
 * runs under the lock and calls a hook when the first listener arrives and when the dispatcher
 * becomes empty, so subclasses can attach their own upstream listeners only while someone is
 * listening.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A common base class for device provider implementations.
 * 
 */
public abstract class AbstractDeviceProvider<T extends IDevice<?>> implements
		IDeviceProvider<T>, IElementConfigurable {

	/**
	 * Configuration attribute that configure reads for the provider id.
	 */
	public static final String ARG_ID = "id"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private String id;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * A copy-on-write list lets getNotices hand out the live list and lets callers iterate it
	 * while notices are added or removed concurrently, without locking.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private IElement configuration;
	
	/**
	 * Makes the dispatcher change and the listener-count check one atomic step, so the hooks
	 * cannot run twice or be skipped under concurrent registration; subclasses may synchronize on
	 * it too.
	 */
	protected final Object lock = new Object();

	protected AbstractDeviceProvider() {
		super();
	}

	@Override
	public void addNotice(INotice notice) {
		basicAddNotice(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice)); //$NON-NLS-1$
	}

	/**
	 * Hook called when the first notification listener is registered.
	 */
	protected void addNotificationDependencies() {
	}

	@Override
	public <E extends Event> void addNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.addNotificationListener(type, listener);
			// A size of one right after adding marks the change from no listeners to one, so
			// dependencies are set up once rather than once per listener.
			if (eventDispatcher.size() == 1) {
				addNotificationDependencies();
			}
		}
	}

	/**
	 * Adds without firing an event; addNotice calls this and then fires the event itself.
	 */
	protected void basicAddNotice(INotice notice) {
		notices.add(notice);
	}
	
	protected void basicClearNotices() {
		notices.clear();
	}

	@Override
	public void clearNotices() {
		basicClearNotices();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null)); //$NON-NLS-1$
	}

	/**
	 * Keeps the whole element for getConfiguration; if no "id" attribute is present, the current
	 * id is passed as the default and stays unchanged.
	 */
	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "configure " + this, new Object[0]); //$NON-NLS-1$
			Log.log(Level.DEBUG, "configuration \n" + configuration, //$NON-NLS-1$
					new Object[0]);
		}
		this.configuration = configuration;
		setId(ElementTools.getString(configuration, ARG_ID, getId()));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IElement getConfiguration() {
		return configuration;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	@InvocableMethod
	public String getId() {
		return id;
	}

	@Override
	public java.util.List<INotice> getNotices() {
		// Returns the live list, so changes made by callers go straight into the provider and fire
		// no event.
		return notices;
	}

	@Override
	public Iterator<T> listDevices(
			@InvocableArgument(name = "filter") IDeviceFilter deviceFilter) {
		// By default no devices are listed, whatever the filter; subclasses override this.
		return Collections.<T> emptyIterator();
	}
	
	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// Fires the event only when the notice was actually present, with the notice as old value
		// and null as new value.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, //$NON-NLS-1$
					null));
			return true;
		}
		return false;
	}

	/**
	 * Hook called when the last notification listener is removed.
	 */
	protected void removeNotificationDependencies() {
	}

	@Override
	public <E extends Event> void removeNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.removeNotificationListener(type, listener);
			// Checked after the removal, so the hook runs whenever the dispatcher ends up empty.
			if (eventDispatcher.isEmpty()) {
				removeNotificationDependencies();
			}
		}
	}

	/**
	 * Unlike the device class, attribute changes here fire no event.
	 */
	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setId(String id) {
		this.id = id;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
