package de.obvara.tools.jmx;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Manages the {@link IJMXNotificationSink}s of the application: added sinks
 * are connected, removed ones disconnected. Sinks waiting for their MBean are
 * connected when it is registered.
 */
public class JMXNotificationBroker {

	/**
	 * The one broker of the process; the protected constructor leaves room for subclasses only.
	 */
	private static final JMXNotificationBroker ACTIVE = new JMXNotificationBroker();

	public static JMXNotificationBroker get() {
		return ACTIVE;
	}

	/**
	 * Set once the registration listener is on the delegate, so it is added only once; read and
	 * written under the broker lock.
	 */
	private boolean listening;

	private final NotificationListener listenRegistration = new NotificationListener() {
		@Override
		public void handleNotification(Notification notification,
				Object handback) {
			// Only registrations can make a waiting sink's MBean appear; other delegate
			// notifications are ignored.
			if (MBeanServerNotification.REGISTRATION_NOTIFICATION
					.equals(notification.getType())) {
				onRegistration();
			}
		}
	};

	private final List<IJMXNotificationSink> sinks = new ArrayList<>();

	protected JMXNotificationBroker() {
		super();
	}

	public void addNotificationSink(IJMXNotificationSink sink) {
		synchronized (this) {
			sinks.add(sink);
			listen();
		}
		// Connected outside the broker lock, so the broker lock is never held while a sink locks
		// itself.
		sink.connect();
	}

	public synchronized IJMXNotificationSink[] getNotificationSinks() {
		return sinks.toArray(new IJMXNotificationSink[sinks.size()]);
	}

	/**
	 * Call only while holding the broker lock.
	 */
	private void listen() {
		if (listening) {
			return;
		}
		try {
			ManagementFactory.getPlatformMBeanServer().addNotificationListener(
					MBeanServerDelegate.DELEGATE_NAME, listenRegistration,
					null, null);
			listening = true;
		} catch (InstanceNotFoundException e) {
			// no delegate, sinks connect only when added
		}
	}

	protected void onRegistration() {
		// Works on a copy, so no broker lock is held while sinks lock themselves; only
		// JMXNotificationSink instances are retried here.
		for (IJMXNotificationSink sink : getNotificationSinks()) {
			if (sink instanceof JMXNotificationSink) {
				((JMXNotificationSink) sink).tryConnect();
			}
		}
	}

	public void removeNotificationSink(IJMXNotificationSink sink) {
		synchronized (this) {
			sinks.remove(sink);
		}
		// Disconnected even when the sink was not in the list.
		sink.disconnect();
	}
}
