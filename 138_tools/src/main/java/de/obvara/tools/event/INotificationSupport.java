package de.obvara.tools.event;

/**
 * An object that sends {@link Event} notifications to registered listeners.
 */
public interface INotificationSupport {

	/**
	 * Register <code>listener</code> for events of <code>type</code>. Use
	 * {@link EventType#ALWAYS} to receive all events.
	 * 
	 * @param type
	 *            the event type
	 * @param listener
	 *            the listener
	 */
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener);

	/**
	 * Unregister <code>listener</code> for events of <code>type</code>.
	 * 
	 * @param type
	 *            the event type
	 * @param listener
	 *            the listener
	 */
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener);
}
