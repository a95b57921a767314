package de.obvara.conversation.service.client.api;

/**
 * A {@link DtoReplyStage} that cancels the handled conversation.
 * 
 * 
 */
public class DtoCancelStage extends DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Cancel";

	/**
	 * The scheme passed here must match the name registered in the subtype list of DtoReplyStage,
	 * or deserialization cannot pick this class.
	 */
	public DtoCancelStage() {
		super(SCHEME);
	}

	@Override
	public boolean isFinal() {
		return true;
	}

}
