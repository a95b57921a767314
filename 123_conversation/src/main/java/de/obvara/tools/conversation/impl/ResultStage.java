package de.obvara.tools.conversation.impl;

/**
 * The final reply stage of a conversation that completed; it carries the result.
 */
public class ResultStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Result";

	private final Object result;

	public ResultStage(Object result) {
		super(SCHEME);
		// Conversation builds this with getNow(null), so a null result and a Void result look
		// alike.
		this.result = result;
	}

	/**
	 * The result of the conversation (may be null).
	 */
	public Object getResult() {
		return result;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

}
