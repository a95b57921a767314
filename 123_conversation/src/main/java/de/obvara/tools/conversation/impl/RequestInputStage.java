package de.obvara.tools.conversation.impl;

/**
 * A reply stage asking the partner for an input of a given type (for example "pin"); the input is
 * passed with the acknowledgement.
 */
public class RequestInputStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:RequestInput";

	/**
	 * type, title and message stay null until set; the input itself comes as the acknowledgement
	 * pdu.
	 */
	private String type;

	private String title;

	private String message;

	public RequestInputStage() {
		super(SCHEME);
	}

	/**
	 * The message to show with the request, or null.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The title to show with the request, or null.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * The kind of input requested, for example "pin".
	 */
	public String getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

}
