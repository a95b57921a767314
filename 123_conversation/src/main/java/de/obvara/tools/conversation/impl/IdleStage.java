package de.obvara.tools.conversation.impl;

/**
 * A reply stage that only asks the partner to continue: the conversation is waiting.
 */
public class IdleStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Idle";

	public IdleStage() {
		// Every Conversation starts with a new one; it is not final.
		super(SCHEME);
	}

}
