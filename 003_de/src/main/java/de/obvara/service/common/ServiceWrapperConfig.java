/*
 * Configuration handed to a wrapped service: its id and container come from the given service
 * context, and its init parameters come from the given map.
 */
package de.obvara.service.common;

import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapped Configuration to pass to wrapped services.
 * 
 */
public class ServiceWrapperConfig implements IServiceConfig {
	/**
	 * The caller's map is kept as given, not copied, so putInitParameter and removeInitParameter
	 * change that same map, and outside changes to it show here.
	 */
	private final Map<String, String> initParameters;

	private final IServiceContext context;

	public ServiceWrapperConfig(IServiceContext context, Map<String, String> initParameters) {
		super();
		this.context = context;
		this.initParameters = initParameters;
	}

	public String getContainerId() {
		return getServiceContainer().getId();
	}

	@Override
	public String getId() {
		return context.getId();
	}

	@Override
	public String getInitParameter(String name) {
		return initParameters.get(name);
	}

	@Override
	public String[] getInitParameterNames() {
		// Returns a fresh array of the current keys; an empty map gives an empty array.
		return initParameters.keySet().toArray(new String[initParameters.size()]);
	}

	public Map<String, String> getInitParameters() {
		// Returns a copy, so callers that edit the result leave the configuration unchanged.
		return new HashMap<String, String>(initParameters);
	}

	@Override
	public IServiceContainer getServiceContainer() {
		return context.getServiceContainer();
	}

	@Override
	public IServiceContext getServiceContext() {
		return context;
	}

	protected void putInitParameter(String name, String value) {
		initParameters.put(name, value);
	}

	protected void removeInitParameter(String name) {
		initParameters.remove(name);
	}
}
