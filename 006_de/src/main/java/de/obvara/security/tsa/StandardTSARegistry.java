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
 * Keeps ITSA instances in a list with at most one per ID and reports changes as "tsas" attribute
 * events to registered listeners. Registering first removes any TSA with the same ID, then adds
 * the new one. Replacing A with A2 therefore fires (A, null) and then (null, A2). List changes
 * happen under the instance lock, but events are fired after the lock is released.
 */
public class StandardTSARegistry implements ITSARegistry, INotificationSupport {

	private final List<ITSA> tsas;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public StandardTSARegistry() {
		super();
		tsas = new ArrayList<>();
	}

	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public ITSA[] getTSAs() {
		// Returns a copy, so callers cannot change the registry through the array.
		return tsas.toArray(new ITSA[tsas.size()]);
	}

	@Override
	public ITSA lookupTSA(String id) {
		// A null ID never matches, even a TSA whose ID is null.
		if (id == null) {
			return null;
		}
		for (ITSA object : tsas) {
			if (id.equals(object.getId())) {
				return object;
			}
		}
		return null;
	}

	@Override
	public void registerTSA(ITSA tsa) {
		synchronized (this) {
			// When no TSA has this ID, the lookup yields null, the removal finds nothing, and no
			// removal event fires.
			unregisterTSA(lookupTSA(tsa.getId()));
			tsas.add(tsa);
		}
		// Fired outside the lock so listeners run without holding the registry's monitor.
		triggerChanged("tsas", null, tsa);
	}

	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		Event event = new AttributeChangedEvent(this, attribute, oldValue, newValue);
		triggerEvent(event);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	@Override
	public void unregisterTSA(ITSA ca) {
		boolean changed;
		synchronized (this) {
			changed = tsas.remove(ca);
		}
		// Removing a TSA that is not registered fires no event.
		if (changed) {
			triggerChanged("tsas", ca, null);
		}
	}
}
