/*
 * Request body for fetching pin entry parameters. It adds nothing to its parent.
 */
package de.obvara.security.auth.service.api;

import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestGetPinParameters extends RequestGetParameters {

}
