/*
 * Base request body that carries the conversation handle as state.
 */
package de.obvara.security.auth.service.api;

public class RequestGetParameters {

	private String state;

	public String getState() {
		return state;
	}

	public void setState(String value) {
		this.state = value;
	}

}
