package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A {@link DtoReplyStage} that asks the client for an input of a given type (for example "pin");
 * the input is passed as value of the {@link RequestAcknowledge}.
 */
public class DtoRequestInputStage extends DtoReplyStage {

	/**
	 * Every instance is built with this scheme. The string travels to peers, so changing it
	 * changes what they receive.
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:RequestInput";

	private String type;

	/**
	 * Title and message are left out of JSON when null; type carries no such annotation here.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String title;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String message;

	public DtoRequestInputStage() {
		super(SCHEME);
	}

	/**
	 * @return The message to show with the request, or <code>null</code>.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return The title to show with the request, or <code>null</code>.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return The kind of input requested, for example "pin".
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
