/*
 * Keeps an in-memory list of TSAs and tells listeners about every change to it. Registering a TSA
 * first removes any entry with the same id, then appends the new one, so ids stay unique. Each
 * change is sent to listeners as an attribute change named "tsas", with the old and new TSA as
 * values. Each event is dispatched only after the lock on the registry has been released.
 */
package de.obvara.security.tsa;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of a TSA registry.
 * 
 */
@SuppressWarnings("all")
public class StandardTSARegistry implements ITSARegistry, INotificationSupport {
	/**
	 * Kept in registration order, and a replaced TSA moves to the end.
	 */
	final private List<ITSA> tsas;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public StandardTSARegistry() {
		super();
		tsas = new ArrayList<ITSA>();
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public ITSA[] getTSAs() {
		return (ITSA[]) tsas.toArray(new ITSA[tsas.size()]);
	}

	/**
	 * Matches by equals on the id, so a TSA whose id is null is never found.
	 */
	public ITSA lookupTSA(String id) {
		if (id == null) {
			return null;
		}
		for (ITSA tsa : tsas) {
			if (id.equals(tsa.getId())) {
				return tsa;
			}
		}
		return null;
	}

	public void registerTSA(ITSA tsa) {
		synchronized (this) {
			// Removing the old entry fires a change from the old TSA to null before the change
			// from null to the new TSA. If no entry matches, unregisterTSA gets null, removes
			// nothing and fires nothing.
			unregisterTSA(lookupTSA(tsa.getId()));
			tsas.add(tsa);
		}
		triggerChanged("tsas", null, tsa);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * Dispatch a property change event.
	 * 
	 * @param name
	 * @param oldValue
	 * @param newValue
	 */
	protected void triggerChanged(final Object name, final Object oldValue,
			final Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, name, oldValue, newValue));
	}

	/**
	 * Trigger an event to all registered listeners of the event's type
	 * 
	 * @param event
	 */
	protected void triggerEvent(final Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * An event is fired only when the list actually contained the TSA.
	 */
	public void unregisterTSA(ITSA tsa) {
		boolean found;
		synchronized (this) {
			found = tsas.remove(tsa);
		}
		if (found) {
			triggerChanged("tsas", tsa, null);
		}
	}
}
