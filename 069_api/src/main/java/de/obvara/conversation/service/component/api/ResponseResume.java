package de.obvara.conversation.service.component.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceResponse;

/**
 * The response to a {@link RequestResume}: the location the client continues with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceResponse
public class ResponseResume {

	/**
	 * Stays null when built with the default constructor, which deserialization uses.
	 */
	private String location;

	public ResponseResume() {
		super();
	}

	public ResponseResume(String location) {
		super();
		this.location = location;
	}

	/**
	 * @return The uri to redirect the client to.
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
