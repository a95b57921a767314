package de.obvara.tools.event;

import de.obvara.tools.component.IStartStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Watches the lifecycle of the objects created by an observed object.
 * <p>
 * The observed object announces new objects with a {@link CreatedEvent}
 * naming the new instance. The watchdog then listens to the lifecycle events
 * of each new object ({@link StartedEvent}, {@link StopRequestedEvent},
 * {@link StoppedEvent}, {@link ActivatedEvent}, {@link DeactivatedEvent},
 * {@link DestroyedEvent}) and calls the matching <code>objectXxx</code>
 * method, which subclasses override. {@link #supports(Object)} filters the
 * objects of interest. As a bean of the role "application.lifecycle" it is started and stopped
 * with the application.
 */
public class LifecycleWatchdog implements IStartStop {

	/**
	 * arm and disarm both use this list. The types registered and unregistered per object must
	 * match, or listeners stay behind.
	 */
	private static final EventType[] LIFECYCLE_TYPES = new EventType[] {
			StartedEvent.ID, StopRequestedEvent.ID, StoppedEvent.ID,
			ActivatedEvent.ID, DeactivatedEvent.ID, DestroyedEvent.ID };

	/**
	 * This is an identity set, so objects that override equals are still tracked one by one, and
	 * each is armed at most once.
	 */
	private final Set<INotificationSupport> armed = Collections
			.newSetFromMap(new IdentityHashMap<>());

	private String label;

	/**
	 * Receives the lifecycle events of the watched objects.
	 */
	protected final INotificationListener listenObjectLifecycle = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onObjectLifecycleEvent(event);
		}
	};

	private final INotificationListener listenSource = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onSourceEvent(event);
		}
	};

	private final INotificationSupport object;

	private boolean started;

	/**
	 * Create a watchdog for the objects created by <code>object</code>.
	 * 
	 * @param object
	 *            the observed object, the source of the {@link CreatedEvent}s
	 */
	public LifecycleWatchdog(INotificationSupport object) {
		super();
		this.object = object;
	}

	/**
	 * Start listening to the lifecycle events of <code>notificationSupport</code>.
	 */
	protected void arm(INotificationSupport notificationSupport) {
		for (EventType type : LIFECYCLE_TYPES) {
			notificationSupport.addNotificationListener(type,
					listenObjectLifecycle);
		}
	}

	private void armObject(Object candidate) {
		if (!(candidate instanceof INotificationSupport)) {
			return;
		}
		INotificationSupport notificationSupport = (INotificationSupport) candidate;
		// The add is checked under the lock, but arm runs outside it, so listener calls happen
		// without holding the set's monitor. Only the first caller for an object arms it.
		synchronized (armed) {
			if (!armed.add(notificationSupport)) {
				return;
			}
		}
		arm(notificationSupport);
	}

	/**
	 * Stop listening to the lifecycle events of <code>notificationSupport</code>.
	 */
	protected void disarm(INotificationSupport notificationSupport) {
		for (EventType type : LIFECYCLE_TYPES) {
			notificationSupport.removeNotificationListener(type,
					listenObjectLifecycle);
		}
	}

	private void disarmObject(Object candidate) {
		boolean removed;
		synchronized (armed) {
			// Removal goes by identity. A candidate that was never armed, or was already disarmed
			// by stop, is skipped.
			removed = armed.remove(candidate);
		}
		if (removed) {
			disarm((INotificationSupport) candidate);
		}
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The observed object.
	 * 
	 * @return the observed object
	 */
	public INotificationSupport getObject() {
		return object;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	protected void myObjectActivated(Object candidate) {
		if (supports(candidate)) {
			objectActivated(candidate);
		}
	}

	protected void myObjectCreated(Object candidate) {
		if (supports(candidate)) {
			// The object is armed before objectCreated, so lifecycle events it sends from within
			// objectCreated are already received.
			armObject(candidate);
			objectCreated(candidate);
		}
	}

	protected void myObjectDeactivated(Object candidate) {
		if (supports(candidate)) {
			objectDeactivated(candidate);
		}
	}

	protected void myObjectDestroyed(Object candidate) {
		if (supports(candidate)) {
			// The object is disarmed before objectDestroyed, so no further lifecycle events of the
			// destroyed object reach this watchdog.
			disarmObject(candidate);
			objectDestroyed(candidate);
		}
	}

	protected void myObjectStarted(Object candidate) {
		if (supports(candidate)) {
			objectStarted(candidate);
		}
	}

	protected void myObjectStopped(Object candidate) {
		if (supports(candidate)) {
			objectStopped(candidate);
		}
	}

	protected boolean myObjectStopRequested(Object candidate) {
		if (supports(candidate)) {
			return objectStopRequested(candidate);
		}
		// Objects outside supports never veto a stop.
		return true;
	}

	protected void objectActivated(Object candidate) {
	}

	protected void objectCreated(Object candidate) {
	}

	protected void objectDeactivated(Object candidate) {
	}

	protected void objectDestroyed(Object candidate) {
	}

	protected void objectStarted(Object candidate) {
	}

	protected void objectStopped(Object candidate) {
	}

	/**
	 * Return <code>false</code> to veto the stop of <code>candidate</code>.
	 */
	protected boolean objectStopRequested(Object candidate) {
		return true;
	}

	/**
	 * An event of a watched object arrived.
	 */
	protected void onObjectLifecycleEvent(Event event) {
		Object source = event.getSource();
		EventType type = event.getEventType();
		if (StartedEvent.ID.equals(type)) {
			myObjectStarted(source);
		} else if (StopRequestedEvent.ID.equals(type)) {
			// A veto reaches the sender as a consumed event.
			if (!myObjectStopRequested(source)) {
				event.consume();
			}
		} else if (StoppedEvent.ID.equals(type)) {
			myObjectStopped(source);
		} else if (ActivatedEvent.ID.equals(type)) {
			myObjectActivated(source);
		} else if (DeactivatedEvent.ID.equals(type)) {
			myObjectDeactivated(source);
		} else if (DestroyedEvent.ID.equals(type)) {
			myObjectDestroyed(source);
		}
	}

	/**
	 * An event of the observed object arrived.
	 */
	protected void onSourceEvent(Event event) {
		// Only a CreatedEvent that names an instance arms anything. A CreatedEvent whose source is
		// the new object itself is ignored.
		if (event instanceof CreatedEvent) {
			Object instance = ((CreatedEvent) event).getInstance();
			if (instance != null) {
				myObjectCreated(instance);
			}
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Start watching.
	 */
	public void start() {
		// The flag changes under the lock, so concurrent starts register listenSource only once.
		// The registration itself runs outside the lock.
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		if (object != null) {
			object.addNotificationListener(CreatedEvent.ID, listenSource);
		}
	}

	/**
	 * The watchdog never objects to being stopped.
	 */
	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		return true;
	}

	/**
	 * Stop watching and stop listening to all watched objects.
	 */
	public void stop() {
		// The flag is checked under the lock, so only one of several concurrent stops does the
		// unregistering. A watchdog that was never started does nothing here.
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		if (object != null) {
			// Unregistering from the observed object first means later CreatedEvents no longer arm
			// objects while the watched ones are being released.
			object.removeNotificationListener(CreatedEvent.ID, listenSource);
		}
		List<INotificationSupport> watched;
		synchronized (armed) {
			// The set is copied and cleared under the lock, and disarm runs outside it. A
			// DestroyedEvent arriving meanwhile finds the set empty and skips disarm.
			watched = new ArrayList<>(armed);
			armed.clear();
		}
		for (INotificationSupport notificationSupport : watched) {
			disarm(notificationSupport);
		}
	}

	/**
	 * <code>true</code> if the lifecycle of <code>candidate</code> is of
	 * interest; all objects by default.
	 */
	protected boolean supports(Object candidate) {
		// This is asked again on every event, not only at creation. A changing answer therefore
		// also affects objects that are already armed.
		return true;
	}

	@Override
	public String toString() {
		return label == null ? super.toString() : label;
	}
}
