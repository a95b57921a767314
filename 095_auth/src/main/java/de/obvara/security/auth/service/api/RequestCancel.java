/*
 * Request body for cancelling an authentication. state holds the handle under which the service
 * looks the conversation up in its registry.
 */
package de.obvara.security.auth.service.api;

import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestCancel {

	private String state;

	public RequestCancel() {
	}

	public RequestCancel(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setState(String value) {
		this.state = value;
	}

}
