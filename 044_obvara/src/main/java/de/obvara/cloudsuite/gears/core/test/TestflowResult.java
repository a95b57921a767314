package de.obvara.cloudsuite.gears.core.test;

/**
 * The result of a completed test conversation: the message the test page supplied.
 */
public class TestflowResult {

	/**
	 * The message is kept exactly as the test page supplied it.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
