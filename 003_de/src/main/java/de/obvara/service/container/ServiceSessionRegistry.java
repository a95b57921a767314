/*
 * Keeps a list of service container sessions guarded by a private lock, and disposes sessions once
 * they are expired. Registering or unregistering a session fires an attribute-change event on
 * "sessions", writes a log line and reports a message. An ExpirationWatchdog gets a holder that
 * counts and copies the list under the lock and disposes whatever it expires, and registerSession
 * wakes it after each add. Lookups and getSessions also check expiry themselves, disposing expired
 * sessions and hiding them from the caller. Report calls go to a ReplayReporter, to which more
 * reporters can be attached.
 */
package de.obvara.service.container;

import de.obvara.tools.component.ExpirationWatchdog;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IServiceContainerSessionRegistry} implementation with managed session
 * lifecycle
 * 
 */
public class ServiceSessionRegistry implements IServiceContainerSessionRegistry,
		IReporterSupport, IReporter {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Create a {@link ServiceSessionRegistry}.
	 * 
	 */
	public ServiceSessionRegistry() {
		// Field initializers have already run by this point, so the watchdog exists before its
		// cleanup interval is set.
		watchdog.setCleanupInterval(10000);
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * The holder gives the watchdog only copies taken under the lock, so it never iterates the
	 * live list while another thread adds or removes a session.
	 */
	private final ExpirationWatchdog watchdog = new ExpirationWatchdog(
			new ExpirationWatchdog.IResourceHolder() {
				// Every resource from getResources comes from the sessions list, so this cast
				// holds.
				public void expire(IExpirationSupport component) {
					((IServiceContainerSession) component).dispose();
				}

				public int getResourceCount() {
					synchronized (lock) {
						return sessions.size();
					}
				}

				public List<IExpirationSupport> getResources() {
					synchronized (lock) {
						return new ArrayList<IExpirationSupport>(sessions);
					}
				}
			});

	private final List<IServiceContainerSession> sessions = new ArrayList<IServiceContainerSession>();

	private final ReplayReporter reporter = new ReplayReporter(this);

	private final Object lock = new Object();

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * Scans the list and returns the first session whose id equals id. The id must be non-null
	 * because equals is called on it.
	 */
	protected IServiceContainerSession basicLookupSession(String id) {
		synchronized (lock) {
			for (Iterator it = sessions.iterator(); it.hasNext();) {
				IServiceContainerSession session = (IServiceContainerSession) it
						.next();
				if (id.equals(session.getId())) {
					return session;
				}
			}
		}
		return null;
	}

	/**
	 * Takes a copy under the lock, then checks expiry outside it, so dispose runs without the lock
	 * held. Expired sessions are disposed and dropped only from the returned copy, not from the
	 * registry's list. For example, with three registered sessions of which one is expired, the
	 * array holds two.
	 */
	public IServiceContainerSession[] getSessions() {
		List list;
		synchronized (lock) {
			list = new ArrayList<IServiceContainerSession>(sessions);
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			IServiceContainerSession session = (IServiceContainerSession) it
					.next();
			if (session.isExpired()) {
				session.dispose();
				it.remove();
			}
		}
		return (IServiceContainerSession[]) list
				.toArray(new IServiceContainerSession[list.size()]);
	}

	public IServiceContainerSession lookupSession(String id) {
		if (id == null) {
			return null;
		}
		IServiceContainerSession session = basicLookupSession(id);
		if (session == null) {
			return null;
		}
		// An expired session counts as absent: it is disposed and null is returned, the same as
		// for an unknown id.
		if (session.isExpired()) {
			session.dispose();
			return null;
		}
		return session;
	}

	public void registerSession(IServiceContainerSession session) {
		synchronized (lock) {
			// ArrayList accepts duplicates, so registering the same session twice stores it twice.
			sessions.add(session);
			watchdog.wake();
		}
		// The event, log line and report come after the lock is released, so listeners and
		// reporters do not run while it is held.
		triggerChanged("sessions", null, session);
		Log.log(Level.INFO, "session " + session.getId() + " registered");
		IPresentationSupport presentation = PresentationAdapter.create(session,
				session.getId());
		reportMessage(
				Msg.getString("ServiceSessionRegistry.report.title"),
				Msg.getString("ServiceSessionRegistry.reportAdded",
						presentation.getLabel()), 0);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	public IProgressMonitor reportActivityStart(IMessage message, int detail) {
		return reporter.reportActivityStart(message, detail);
	}

	public void reportError(String message, String bundleName, Throwable t,
			int detail) {
		reporter.reportError(message, bundleName, t, detail);
	}

	public void reportMessage(String message, String bundleName, int detail) {
		reporter.reportMessage(message, bundleName, detail);
	}

	public void reportStatus(String message, int detail) {
		reporter.reportStatus(message, detail);
	}

	protected void start() {
	}

	/**
	 * Disposes each session from a copy, outside the lock. The list itself is not cleared here.
	 */
	protected void stop() {
		List list;
		synchronized (lock) {
			list = new ArrayList(sessions);
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			IServiceContainerSession session = (IServiceContainerSession) it
					.next();
			session.dispose();
		}
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	public void unregisterSession(IServiceContainerSession session) {
		boolean removed;
		synchronized (lock) {
			// remove drops only the first occurrence. The event, log line and report follow only
			// when something was removed, so unregistering an unknown session produces nothing.
			removed = sessions.remove(session);
		}
		if (removed) {
			triggerChanged("sessions", session, null);
			Log.log(Level.INFO, "session " + session.getId() + " unregistered");
			IPresentationSupport presentation = PresentationAdapter.create(
					session, session.getId());
			reportMessage(
					Msg.getString("ServiceSessionRegistry.report.title"),
					Msg.getString("ServiceSessionRegistry.reportRemoved",
							presentation.getLabel()), 0);
		}
	}

}
