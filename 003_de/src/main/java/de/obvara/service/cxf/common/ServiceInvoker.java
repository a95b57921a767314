/*
 * Web-service implementation that holds the container service it stands for; SOAPServiceContainer
 * sets that service on each invoker it builds.
 */
package de.obvara.service.cxf.common;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.web.service.api.impl.ServiceImpl;

public class ServiceInvoker extends ServiceImpl {

	private IServiceContainerService serviceContainerService;

	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	public void setServiceContainerService(
			IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}
}
