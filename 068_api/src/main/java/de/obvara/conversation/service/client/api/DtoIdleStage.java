package de.obvara.conversation.service.client.api;

/**
 * A {@link DtoReplyStage} that signals that the message loop should continue.
 * 
 * 
 */
public class DtoIdleStage extends DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Idle";

	/**
	 * Not final, so the client keeps polling after this stage.
	 */
	public DtoIdleStage() {
		super(SCHEME);
	}

}
