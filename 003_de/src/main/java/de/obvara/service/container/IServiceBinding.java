package de.obvara.service.container;

import de.obvara.service.api.ServiceException;

/**
 * This interface allows deferred configuration of service containers.
 * 
 * The {@link #bind(IServiceContainerService, IServiceContainerContext)} method
 * wil be called by the container implementation to bind the registered
 * {@link IServiceContainerService} to protocol stacks.
 */
public interface IServiceBinding {

	/**
	 * Bind the service to a suitable protocol stack.
	 * 
	 * @param service
	 *            The {@link IServiceContainerService} to be used as a target for
	 *            the protocol stack.
	 * @param serviceContext
	 *            The {@link IServiceContainerContext} to be used.
	 */
	public void bind(IServiceContainerService service, IServiceContainerContext serviceContext)
			throws ServiceException;
}
