package de.obvara.conversation.service.client.api;

/**
 * A {@link DtoReplyStage} that signals an error.
 * 
 * 
 */
public class DtoErrorStage extends DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Error";

	private DtoErrorDetail error;

	public DtoErrorStage() {
		super(SCHEME);
	}

	/**
	 * The error may be null here; it is serialized as given.
	 */
	public DtoErrorStage(DtoErrorDetail error) {
		super(SCHEME);
		this.error = error;
	}

	/**
	 * @return the error
	 */
	public DtoErrorDetail getError() {
		return error;
	}

	/**
	 * An error ends the conversation just like a cancel or a result.
	 */
	@Override
	public boolean isFinal() {
		return true;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(DtoErrorDetail error) {
		this.error = error;
	}

}
