/*
 * Base for device providers that keeps an id, an attribute map, a list of notices and an event
 * dispatcher, and reports each notice change as an AttributeChangedEvent on the "notices"
 * attribute. Configuration comes from two places: configure stores an element handed in directly,
 * and the post-construct init looks up "deviceProviders/<id>" under the global root element and
 * either adopts it or hands both to ElementTools.copy. Listener registration is guarded by lock so
 * subclasses can hook the first add and the last removal. Device listing is empty here; subclasses
 * override listDevices, and iterator goes through it.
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

public abstract class AbstractDeviceProvider<T extends IDevice> implements
		IDeviceProvider<T>, IElementConfigurable, Iterable<T> {

	public static final String ATTR_NOTICES = "notices";

	public static final String ARG_ID = "id";

	private static final Logger Log = LoggerFactory
			.getLogger(AbstractDeviceProvider.class);

	/**
	 * The dispatcher is created with this provider as its event source.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private String id;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Copy-on-write so callers of getNotices can iterate while notices are added or removed
	 * concurrently; each iteration sees a snapshot.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	/** The configuration for this device element **/
	private IElement configuration;

	/**
	 * The lock object to be used to lock sensitive areas.
	 */
	protected final Object lock = new Object();
	
	protected AbstractDeviceProvider() {
	}

	public void addNotice(INotice notice) {
		basicAddNotice(notice);
		// The event carries null as old value and the added notice as new value.
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, notice));
	}

	protected void addNotificationDependencies() {
	}

	public <E extends Event> void addNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		// The lock keeps the add and the size check together, so concurrent first registrations
		// cannot both call the hook or both miss it.
		synchronized (lock) {
			eventDispatcher.addNotificationListener(type, listener);
			// A size of 1 right after an add means this listener was the first one, which is when
			// subclasses start whatever they need to produce events.
			if (eventDispatcher.size() == 1) {
				addNotificationDependencies();
			}
		}
	}

	/**
	 * Adds without firing an event, letting subclasses fill the notices silently.
	 */
	protected void basicAddNotice(INotice notice) {
		notices.add(notice);
	}

	protected void basicClearNotices() {
		notices.clear();
	}

	public void clearNotices() {
		basicClearNotices();
		// Both values null signal that the whole list was reset rather than a single notice
		// changed.
		triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, null, null));
	}

	public void configure(IElement element) throws ConfigurationException {
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("configure " + this);
			Log.debug("configuration \n" + element);
		}
		configuration = element;
		// The current id is passed as the third argument and whatever getString returns replaces
		// it, so configure must run before init for a configured id to affect init's lookup path.
		setId(ElementTools.getString(element, ARG_ID, getId()));
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IElement getConfiguration() {
		return configuration;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@InvocableMethod
	public String getId() {
		return id;
	}

	public List<INotice> getNotices() {
		// Returns the live list, so changes made through it fire no events.
		return notices;
	}

	@PostConstruct
	public void init() {
		IElement root = ElementConfigurationProvider.get().getRootElement();
		IElement tmpConfig = ElementTools.getPathElement(root, new String[] {
				"deviceProviders", getId() });
		// Without an earlier configure call the looked-up element becomes the configuration;
		// otherwise both elements are passed to ElementTools.copy.
		if (configuration == null) {
			configuration = tmpConfig;
		} else {
			ElementTools.copy(configuration, tmpConfig);
		}
	}

	public Iterator<T> iterator() {
		// Passes a null filter, so the result is whatever listDevices yields unfiltered, which is
		// empty unless a subclass overrides it.
		return listDevices(null);
	}

	public Iterator<T> listDevices(
			@InvocableArgument(name = "filter") IDeviceFilter filter) {
		return Collections.emptyIterator();
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public boolean removeNotice(INotice notice) {
		// Only an actual removal fires an event, with the notice as old value and null as new; an
		// absent notice returns false silently.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_NOTICES, notice,
					null));
			return true;
		}
		return false;
	}

	protected void removeNotificationDependencies() {
	}

	public <E extends Event> void removeNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.removeNotificationListener(type, listener);
			// Empty after removal means the last listener is gone, so subclasses can release what
			// addNotificationDependencies set up.
			if (eventDispatcher.isEmpty()) {
				removeNotificationDependencies();
			}
		}
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		Event event = new AttributeChangedEvent(this, attribute, oldValue,
				newValue);
		triggerEvent(event);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
