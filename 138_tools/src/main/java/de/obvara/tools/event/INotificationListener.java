package de.obvara.tools.event;

/**
 * A listener for {@link Event} notifications.
 * 
 * @param <T>
 *            the kind of event handled
 */
@FunctionalInterface
public interface INotificationListener<T extends Event> {

	/**
	 * Handle the notification.
	 * 
	 * @param event
	 *            the event delivered
	 */
	public void handleEvent(T event);
}
