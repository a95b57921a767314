package de.obvara.tools.conversation.impl;

/**
 * The final reply stage of a cancelled conversation.
 */
public class CancelStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Cancel";

	public CancelStage() {
		super(SCHEME);
	}

	@Override
	public boolean isFinal() {
		// Final: the partner gets no stage after a cancellation.
		return true;
	}

}
