package de.obvara.security.auth.service.api;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * The PIN entered by the user for the authentication conversation <code>state</code>.
 */
@ServiceRequest
public class RequestSetPin {

	private String state;

	private String value;

	public String getState() {
		return state;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The parameter is named value, but it sets the conversation state, not the PIN.
	 */
	public void setState(String value) {
		this.state = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
