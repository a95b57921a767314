/*
 * Wraps a service through DecoratedService and keeps a reference to the owning container service,
 * available through its getter.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.common.DecoratedService;

public class ServiceContainerDecoratedService extends DecoratedService {

	private final ServiceContainerService serviceContainerService;

	public ServiceContainerDecoratedService(
			ServiceContainerService serviceContainerService,
			IService decoratedService) {
		super(decoratedService);
		this.serviceContainerService = serviceContainerService;
	}

	public ServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}
}
