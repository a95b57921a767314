/*
 * Service configuration that also gives access to the service's IServiceContext.
 */
package de.obvara.service.api;

public interface IServiceConfig extends IConfig {

	public IServiceContext getServiceContext();

}
