/*
 * Response holding one challenge string, which is set by setChallenge and read back through
 * getDescription.
 */
package de.obvara.security.auth.service.api;

public class ResponseGetChallenge {

	private String challenge;

	public String getDescription() {
		return challenge;
	}

	public void setChallenge(String value) {
		this.challenge = value;
	}

}
