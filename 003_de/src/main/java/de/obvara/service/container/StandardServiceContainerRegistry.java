/*
 * Holds a list of service containers guarded by the registry's own monitor, and replaces any
 * container with the same id when a new one is registered. Registering or unregistering reports a
 * message through a ReplayReporter and fires an attribute-change event on "containers" to
 * listeners added through addNotificationListener. The report and the event are produced outside
 * the synchronized block, except when registration replaces an existing container.
 */
package de.obvara.service.container;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of <code>IServiceContainerRegistry</code> that manages a 
 * set of <code>IServiceContainerContainer</code>'s.
 * 
 * 
 */
public class StandardServiceContainerRegistry implements
		IServiceContainerRegistry, INotificationSupport, IReporterSupport, IReporter {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Registration, unregistration, getServiceContainers and lookupServiceContainer all
	 * synchronize on this instance.
	 */
	final private List containers;

	/**
	 * Listeners receive AttributeChangedEvents with this registry as their source.
	 */
	final private EventDispatcher dispatcher = new EventDispatcher(this);

	final private ReplayReporter reporter = new ReplayReporter(this);

	public StandardServiceContainerRegistry() {
		super();
		this.containers = new ArrayList();
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * 
	 * @see IServiceContainerRegistry#getServiceContainers()
	 */
	public synchronized IServiceContainerContainer[] getServiceContainers() {
		return (IServiceContainerContainer[]) containers
				.toArray(new IServiceContainerContainer[containers.size()]);
	}

	/**
	 * 
	 * @see IServiceContainerRegistry#lookupServiceContainer(java.lang.String)
	 */
	public synchronized IServiceContainerContainer lookupServiceContainer(String id) {
		if (id == null) {
			return null;
		}
		for (Iterator it = containers.iterator(); it.hasNext();) {
			IServiceContainerContainer container = (IServiceContainerContainer) it.next();
			if (id.equals(container.getId())) {
				return container;
			}
		}
		return null;
	}

	public void registerServiceContainer(IServiceContainerContainer container) {
		synchronized (this) {
			// Replaces any container that already holds this id. The lookup and the unregister run
			// inside this block, which the reentrant monitor allows, so no other thread can add
			// the same id in between. When nothing matches, lookup returns null, and removing null
			// changes nothing, so no report or event follows. The container must be non-null
			// because getId is called on it.
			unregisterServiceContainer(lookupServiceContainer(container.getId()));
			containers.add(container);
		}
		// On a replacement, listeners get the removal event for the old container before this
		// addition event.
		triggerChanged("containers", null, container);
		IPresentationSupport presentation = PresentationAdapter.create(
				container, container.getId());
		reportMessage(
				Msg.getString("StandardServiceContainerRegistry.report.title"),
				Msg.getString(
						"StandardServiceContainerRegistry.reportAddedContainer.message",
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

	public void reportError(String message, String bundle, Throwable error, int detail) {
		reporter.reportError(message, bundle, error, detail);
	}

	public void reportMessage(String message, String bundle, int detail) {
		reporter.reportMessage(message, bundle, detail);
	}

	public void reportStatus(String message, int detail) {
		reporter.reportStatus(message, detail);
	}

	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue, newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * The report comes before the change event here, the reverse of registration. Nothing happens
	 * unless the container was actually in the list.
	 */
	public void unregisterServiceContainer(IServiceContainerContainer container) {
		boolean removed;
		synchronized (this) {
			removed = containers.remove(container);
		}
		if (removed) {
			IPresentationSupport presentation = PresentationAdapter.create(
					container, container.getId());
			reportMessage(
					Msg
							.getString("StandardServiceContainerRegistry.report.title"),
					Msg.getString(
							"StandardServiceContainerRegistry.reportRemovedContainer.message",
							presentation.getLabel()), 0);
			triggerChanged("containers", container, null);
		}
	}

}
