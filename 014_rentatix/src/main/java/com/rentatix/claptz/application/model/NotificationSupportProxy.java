package com.rentatix.claptz.application.model;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the application as a source of events while there is none yet: listeners added
 * before are kept and moved to the application once it is set as the delegate, later ones go to
 * the delegate directly.
 */
public class NotificationSupportProxy implements INotificationSupport {

	/**
	 * A listener registered for an event type.
	 */
	private static class Registration {

		private final INotificationListener listener;

		private final EventType type;

		Registration(EventType type, INotificationListener listener) {
			this.type = type;
			this.listener = listener;
		}
	}

	private INotificationSupport delegate;

	private final List<Registration> registrations = new ArrayList<Registration>();

	public NotificationSupportProxy() {
		super();
	}

	@Override
	public synchronized void addNotificationListener(EventType type,
			INotificationListener listener) {
		registrations.add(new Registration(type, listener));
		if (delegate != null) {
			delegate.addNotificationListener(type, listener);
		}
	}

	public synchronized INotificationSupport getDelegate() {
		return delegate;
	}

	@Override
	public synchronized void removeNotificationListener(EventType type,
			INotificationListener listener) {
		for (int i = registrations.size() - 1; i >= 0; i--) {
			Registration registration = registrations.get(i);
			if (registration.type == type && registration.listener == listener) {
				registrations.remove(i);
				break;
			}
		}
		if (delegate != null) {
			delegate.removeNotificationListener(type, listener);
		}
	}

	/**
	 * Moves the listeners from the current delegate (if any) to <code>delegate</code>.
	 */
	public synchronized void setDelegate(INotificationSupport delegate) {
		if (this.delegate == delegate) {
			return;
		}
		for (Registration registration : registrations) {
			if (this.delegate != null) {
				this.delegate.removeNotificationListener(registration.type, registration.listener);
			}
			if (delegate != null) {
				delegate.addNotificationListener(registration.type, registration.listener);
			}
		}
		this.delegate = delegate;
	}
}
