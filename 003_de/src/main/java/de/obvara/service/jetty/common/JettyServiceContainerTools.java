/*
 * Static helpers that build, populate and start a JettyServiceContainer for one service. start
 * calls create, then deploy, then container.start, so the service is registered before the
 * container starts. deploy attaches the service to the context whose id is the empty string. It
 * creates and registers that context only when the lookup returns null, so repeated deploys on one
 * container share the same root context.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.IService;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.ServiceContainerContext;
import de.obvara.service.container.ServiceContainerService;

import java.util.Map;

public final class JettyServiceContainerTools {

	static public void configureZeroconf(JettyServiceContainer container,
			boolean enable, String serviceType, String serviceName) {
		container.setZeroconf(enable);
		// A null type or name leaves the container's current value as it is, so callers can toggle
		// only the flag.
		if (serviceType != null) {
			container.setZeroconfType(serviceType);
		}
		if (serviceName != null) {
			container.setZeroconfTarget(serviceName);
		}
	}

	static public JettyServiceContainer create(String portDefinition)
			throws Exception {
		JettyServiceContainer container = new JettyServiceContainer();
		container.setPortDefinition(portDefinition);
		// Every container built here gets the bind-localhost flag set.
		container.setBindLocalhost(true);
		return container;
	}

	static public void deploy(JettyServiceContainer container,
			IService service, String path, Map<String, String> initParameters)
			throws Exception {
		IServiceContainerContext context = container
				.lookupServiceContainerContext("");
		if (context == null) {
			context = container.createServiceContainerContext();
			((ServiceContainerContext) context).setId("");
			container.registerServiceContainerContext(context);
		}
		ServiceContainerService containerService = (ServiceContainerService) context
				.createServiceContainerService();
		// A null path deploys the service at the root path "/".
		if (path == null) {
			containerService.setPath("/");
		} else {
			containerService.setPath(path);
		}
		context.registerServiceContainerService(containerService);
		containerService.setService(service);
		// Null init parameters leave the new container service's parameters as they are.
		if (initParameters != null) {
			containerService.setInitParameters(initParameters);
		}
	}

	static public JettyServiceContainer start(String portDefinition,
			IService service, String path, Map<String, String> initParameters)
			throws Exception {
		JettyServiceContainer container = create(portDefinition);
		deploy(container, service, path, initParameters);
		container.start();
		return container;
	}

	private JettyServiceContainerTools() {
		super();
	}

}
