/*
 * A do-nothing service configuration with no init parameters, whose container is always read
 * through its context. The no-argument constructor creates a NoopServiceContext, which in turn
 * creates a NoopServiceContainer, so the config works standalone.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;

public class NoopServiceConfig implements IServiceConfig {

	private IServiceContext serviceContext;

	public NoopServiceConfig() {
		this(new NoopServiceContext());
	}

	public NoopServiceConfig(IServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	@Override
	public String getId() {
		// Uses the runtime class name, so a subclass reports its own id.
		return getClass().getName();
	}

	@Override
	public String getInitParameter(String name) {
		return null;
	}

	@Override
	public String[] getInitParameterNames() {
		return new String[0];
	}

	@Override
	public IServiceContainer getServiceContainer() {
		return getServiceContext().getServiceContainer();
	}

	@Override
	public IServiceContext getServiceContext() {
		return serviceContext;
	}
}
