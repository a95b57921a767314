package de.obvara.security.auth.service.api;

/**
 * The presentation of a credential request: the label and description shown to the user.
 */
public class ResponseGetParameters {

	/**
	 * Both fields start null, and a field that is never set stays null in the response.
	 */
	private String label;

	private String description;

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
