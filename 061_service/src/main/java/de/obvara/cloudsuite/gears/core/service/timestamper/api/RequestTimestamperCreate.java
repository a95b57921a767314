/*
 * Service request class that adds no fields or methods, so all of its state and behaviour comes
 * from RequestDocumentListBasedCreate.
 */
package de.obvara.cloudsuite.gears.core.service.timestamper.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestDocumentListBasedCreate;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestTimestamperCreate extends RequestDocumentListBasedCreate {
}
