package de.obvara.service.container;

import de.obvara.tools.event.INotificationSupport;

/**
 * Registry of live sessions; listeners are notified through INotificationSupport.
 */
public interface IServiceContainerSessionRegistry extends
		INotificationSupport {

	/**
	 * Get all sessions.
	 * 
	 * @return an array containing all known session.
	 */
	IServiceContainerSession[] getSessions();

	IServiceContainerSession lookupSession(String id);

	void registerSession(IServiceContainerSession session);

	void unregisterSession(IServiceContainerSession session);

}
