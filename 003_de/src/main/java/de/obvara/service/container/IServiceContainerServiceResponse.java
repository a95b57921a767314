/*
 * Container-side response that exposes the underlying service response.
 */
package de.obvara.service.container;

import de.obvara.service.api.IServiceResponse;

public interface IServiceContainerServiceResponse {

	IServiceResponse getServiceResponse();

}
