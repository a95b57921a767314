/*
 * Request body for a smartcard answer. state names the conversation, and response and certificate
 * arrive as Base64 text that the service decodes. An empty response is turned into a null
 * credential.
 */
package de.obvara.security.auth.service.api;

import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestSetResponse {

	private String state;

	private String response;

	private String certificate;

	public String getCertificate() {
		return certificate;
	}

	public String getState() {
		return state;
	}

	public String getResponse() {
		return response;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public void setState(String value) {
		this.state = value;
	}

	public void setResponse(String value) {
		this.response = value;
	}

}
