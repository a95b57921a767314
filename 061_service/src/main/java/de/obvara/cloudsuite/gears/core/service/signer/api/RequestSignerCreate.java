/*
 * Service request class that declares no members of its own, so everything it carries comes from
 * RequestDocumentListBasedCreate.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestDocumentListBasedCreate;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestSignerCreate extends RequestDocumentListBasedCreate {
}
