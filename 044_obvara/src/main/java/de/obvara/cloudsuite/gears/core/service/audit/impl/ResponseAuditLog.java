/*
 * Empty response body returned by the audit log endpoint.
 */
package de.obvara.cloudsuite.gears.core.service.audit.impl;

import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseAuditLog {

}
