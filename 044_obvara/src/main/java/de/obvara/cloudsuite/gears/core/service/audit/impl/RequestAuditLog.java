package de.obvara.cloudsuite.gears.core.service.audit.impl;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * A request to write a message to the audit log.
 */
@ServiceRequest
public class RequestAuditLog {

	/**
	 * The text is carried as given; no null or empty check is made here.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
