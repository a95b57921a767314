/*
 * Definition of a service, made of an id that may be read-only, the service object, init
 * parameters and a file environment.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.tools.environment.file.IFileEnvironment;

public interface IServiceDefinition extends IInitParameterSupport,
		IFileEnvironment {

	String getId();

	IService getService();

	boolean isReadOnlyId();

	void setId(String id);

	void setService(IService service);

}
