package de.obvara.conversation.service.component.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceResponse;

import java.util.Map;

/**
 * The response to a {@link RequestGetParameters}: the parameters kept with the conversation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceResponse
public class ResponseGetParameters {

	/**
	 * Held as given, not copied. It may be null when the conversation has no parameters.
	 */
	private Map<String, Object> parameters;

	public ResponseGetParameters() {
		super();
	}

	public ResponseGetParameters(Map<String, Object> parameters) {
		super();
		this.parameters = parameters;
	}

	/**
	 * @return The parameters of the conversation, or <code>null</code> if it has none.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

}
