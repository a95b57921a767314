/*
 * Request body for fetching smartcard parameters. It adds nothing to its parent.
 */
package de.obvara.security.auth.service.api;

import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestGetSmartcardParameters extends RequestGetParameters {

}
