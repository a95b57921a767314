/*
 * Declares a context inside a service container that holds attributes, can be started and stopped,
 * hosts decorators, and owns a set of services and a session registry. Callers create services or
 * sessions through it, and register services so they can be found by id. It also holds the
 * expiration predicate that new sessions start from.
 */
package de.obvara.service.container;

import de.obvara.service.api.IServiceContext;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public interface IServiceContainerContext extends IAttributeSupport,
		IStartStop, IServiceContainerDecoratorHost {

	/**
	 * Attribute key passed in change notifications when the set of registered services changes.
	 */
	static final String ATTR_SERVICES = "services";

	static final String ROOT = "";

	IServiceContainerService createServiceContainerService();

	IServiceContainerSession createServiceContainerSession(String sessionId,
			IArgs expiration) throws ObjectCreationException;

	String getId();

	String getPath();

	IServiceContainerContainer getServiceContainerContainer();

	IServiceContainerService[] getServiceContainerServices();

	IServiceContainerSessionRegistry getServiceContainerSessionRegistry();

	IServiceContext getServiceContext();

	ExpirationPredicate getSessionExpiration();

	IServiceContainerService lookupServiceContainerService(String id);

	void registerServiceContainerService(IServiceContainerService service);

	void setSessionExpiration(ExpirationPredicate sessionExpiration);

	void unregisterServiceContainerService(IServiceContainerService service);
}
