package de.obvara.tools.jmx;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Receives the notifications of an MBean (selected by a filter) and hands
 * them to a listener. Sinks are managed by the {@link JMXNotificationBroker}.
 */
public interface IJMXNotificationSink {

	/**
	 * Start receiving notifications.
	 */
	public void connect();

	/**
	 * Stop receiving notifications.
	 */
	public void disconnect();

	/**
	 * The filter choosing which notifications reach the listener; under JMX a null filter lets all
	 * of them through.
	 */
	public NotificationFilter getNotificationFilter();

	/**
	 * The listener the notifications that pass the filter are handed to.
	 */
	public NotificationListener getNotificationListener();

	/**
	 * The name of the MBean whose notifications are received.
	 */
	public ObjectName getObjectName();

	/**
	 * <code>true</code> while notifications are received.
	 */
	public boolean isConnected();

	/**
	 * Setters take effect on the next connect.
	 */
	public void setNotificationFilter(NotificationFilter filter);

	public void setNotificationListener(NotificationListener listener);

	public void setObjectName(ObjectName objectName);
}
