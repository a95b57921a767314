/*
 * Keeps the shared state of a device provider: its id, a free attribute map, a list of notices and
 * an event dispatcher that reports changes as AttributeChangedEvent instances. Adding, removing or
 * clearing notices fires an event under the "notices" attribute, and listener registration calls
 * the dependency hooks when the first listener arrives and when the dispatcher becomes empty.
 * Configuration comes from configure, which stores the element and reads the id, and from init,
 * which runs after construction and looks up the provider's section in the global root
 * configuration. Device listing yields nothing here, so iteration is empty until a subclass
 * overrides listDevices.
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
import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

import jakarta.annotation.PostConstruct;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * The common base class implementing IDeviceProvider.
 * 
 */
public abstract class AbstractDeviceProvider<T extends IDevice> implements IDeviceProvider<T>, IElementConfigurable,
		Iterable<T> {

	public static final String ATTR_NOTICES = "notices";

	public static final String ARG_ID = "id";

	private static final Logger Log = LoggerFactory.getLogger(AbstractDeviceProvider.class);

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private String id;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * A copy-on-write list lets notices be read and iterated without holding the lock.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private IElement configuration;

	/**
	 * Subclasses synchronize on this same monitor, so listener bookkeeping and their own device
	 * state share one lock.
	 */
	protected final Object lock = new Object();

	protected AbstractDeviceProvider() {
		super();
	}

	@Override
	public void addNotice(INotice notice) {
		basicAddNotice(notice);
		// A null old value with the notice as new value marks an addition.
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, notice));
	}

	/**
	 * The hook to trigger notification with dependent sources
	 */
	protected void addNotificationDependencies() {
		// do nothing
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? extends E> type, INotificationListener<E> listener) {
		// Adding and checking the size under the lock makes them one step, so two concurrent
		// registrations cannot both start, or both miss, the dependency hook.
		synchronized (lock) {
			eventDispatcher.addNotificationListener(type, listener);
			// A size of 1 right after the add means this is the first listener, so dependent
			// sources are hooked up only once.
			if (eventDispatcher.size() == 1) {
				addNotificationDependencies();
			}
		}
	}

	protected void basicAddNotice(INotice notice) {
		notices.add(notice);
	}

	protected void basicClearNotices() {
		notices.clear();
	}

	@Override
	public void clearNotices() {
		basicClearNotices();
		// Both values null signals that the whole notice list was cleared, not that one notice
		// changed.
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, null));
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("configure " + this);
			Log.debug("configuration \n" + element);
		}
		this.configuration = element;
		// Takes the "id" attribute of the element and keeps the current id when the attribute is
		// absent.
		setId(ElementTools.getString(element, ARG_ID, getId()));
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
	public List<INotice> getNotices() {
		// Returns the live list itself, so adding to it directly fires no event, unlike addNotice.
		return notices;
	}

	@PostConstruct
	public void init() {
		IElement root = ElementConfigurationProvider.get().getRootElement();
		// The lookup path uses the current id, so the id must be set through the constructor,
		// setId or configure before init runs.
		IElement tmpConfig = ElementTools.getPathElement(root, new String[] { "deviceProviders", getId() });
		if (configuration == null) {
			configuration = tmpConfig;
		} else {
			// When configure already stored an element, both it and the section found under the
			// root are handed to ElementTools.copy, and the stored element stays the
			// configuration.
			ElementTools.copy(configuration, tmpConfig);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> iterator() {
		// A null filter asks listDevices for every device.
		return listDevices(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> listDevices(@InvocableArgument(name = "filter") IDeviceFilter filter) {
		return Collections.emptyIterator();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		if (notices.remove(notice)) {
			// Fires only when the notice was actually in the list; the removed notice is the old
			// value and the new value is null.
			triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, notice, null));
			return true;
		}
		return false;
	}

	/**
	 * The hook to trigger notification with dependent sources
	 */
	protected void removeNotificationDependencies() {
		// do nothing
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? extends E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.removeNotificationListener(type, listener);
			// The dependency hook runs each time a removal leaves the dispatcher empty, pairing
			// with the first-listener check in addNotificationListener.
			if (eventDispatcher.isEmpty()) {
				removeNotificationDependencies();
			}
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		Event event = new AttributeChangedEvent(this, attribute, oldValue, newValue);
		triggerEvent(event);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
