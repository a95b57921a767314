/*
 * Container-side wrapper around a service with init and destroy calls, a path and qualified path,
 * and access to both the plain and the decorated service. It also builds request and response
 * objects bound to a session.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.functor.IArgs;

public interface IServiceContainerService extends IServiceContainerBehavior,
		IServiceContainerDecoratorHost {

	IServiceContainerServiceRequest createServiceRequest(String sessionId,
			IArgs args, IServiceContainerSession session);

	IServiceContainerServiceResponse createServiceResponse();

	void destroy() throws ServiceException;

	IService getDecoratedService();

	String getPath();

	String getQualifiedPath();

	IService getService();

	@Override
	IServiceContainerContext getServiceContainerContext();

	void init() throws ServiceException;

}
