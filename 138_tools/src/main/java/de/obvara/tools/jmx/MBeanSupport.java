package de.obvara.tools.jmx;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Publishes an MBean for an owner object on the platform MBean server and
 * sends its notifications. Subclasses create the MBean and name it by domain
 * and key properties.
 */
public abstract class MBeanSupport {

	/**
	 * Set and cleared together under the lock; non-null means published.
	 */
	private NotificationBroadcasterSupport mbean;

	private ObjectName objectName;

	/**
	 * Not reset on unpublish, so numbers keep rising across publications; the first is 1.
	 */
	private final AtomicLong sequence = new AtomicLong();

	protected MBeanSupport() {
		super();
	}

	/**
	 * Create the MBean.
	 */
	protected abstract NotificationBroadcasterSupport mbeanCreate();

	/**
	 * Add the key properties of the MBean name.
	 */
	protected abstract void mbeanDeclareProperties(
			Hashtable<String, String> properties);

	/**
	 * The domain of the MBean name.
	 */
	protected abstract String mbeanGetDomain();

	/**
	 * Register the MBean with the platform MBean server.
	 */
	public synchronized void mbeanPublish() throws JMException {
		// Publishing again does nothing while published.
		if (mbean != null) {
			return;
		}
		Hashtable<String, String> properties = new Hashtable<>();
		mbeanDeclareProperties(properties);
		ObjectName name = new ObjectName(mbeanGetDomain(), properties);
		NotificationBroadcasterSupport newMBean = mbeanCreate();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(newMBean, name);
		// Set only after registration succeeded, so a failed registration leaves it unpublished
		// and a retry possible.
		mbean = newMBean;
		objectName = name;
	}

	/**
	 * Send a notification of <code>type</code> from the MBean; nothing
	 * happens while it is not published.
	 */
	public void mbeanSendNotification(String type, String message) {
		NotificationBroadcasterSupport current;
		ObjectName name;
		// Both read under the lock, then sent outside it, so listeners never run while the lock is
		// held.
		synchronized (this) {
			current = mbean;
			name = objectName;
		}
		if (current == null) {
			return;
		}
		current.sendNotification(new Notification(type, name, sequence
				.incrementAndGet(), System.currentTimeMillis(), message));
	}

	/**
	 * Remove the MBean from the platform MBean server.
	 */
	public synchronized void mbeanUnpublish() throws JMException {
		if (mbean == null) {
			return;
		}
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(
					objectName);
		} finally {
			// Cleared even when unregistering throws, so it counts as unpublished and can be
			// published again.
			mbean = null;
			objectName = null;
		}
	}
}
