package de.obvara.pentablet.iface;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;

/**
 * An abstract pressure sensitive interface implementation based on events
 * delivered by the pen tablet driver.
 *
 */
abstract public class PenTabletInterface implements INotificationSupport {

	public static final String ARG_COMPONENT = "component";

	static public final Object ATTR_ACTIVE = new Attribute("active");

	/**
	 * Listeners registered here receive events passed to handleEvent, with this interface as the
	 * dispatcher's owner.
	 */
	private EventDispatcher eventDispatcher = new EventDispatcher(this);

	abstract public void activate(IArgs args) throws PenTabletException;

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Terminate interaction with pen tablet
	 *
	 */
	abstract public void deactivate();

	/**
	 * Forwards any event to all listeners registered for its type; subclasses feed driver events
	 * through here.
	 */
	public void handleEvent(Event event) {
		eventDispatcher.handleEvent(event);
	}

	/**
	 * @return {@code true} if a device is available
	 */
	public boolean isEnabled() {
		return true;
	}

	abstract public boolean isEventBased();

	abstract public boolean isPrivateWindowRequired();

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Some devices need some workaround in order to work properly.
	 *
	 */
	public void workaround() {
	}

}
