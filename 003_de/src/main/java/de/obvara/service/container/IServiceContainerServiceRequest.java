/*
 * Container-side request that pairs a service request with an assignable container session and
 * exposes attribute keys.
 */
package de.obvara.service.container;

import de.obvara.service.api.IServiceRequest;

public interface IServiceContainerServiceRequest {

	Object[] getAttributeKeys();

	IServiceContainerSession getServiceContainerSession();

	IServiceRequest getServiceRequest();

	void setServiceContainerSession(IServiceContainerSession session);

}
