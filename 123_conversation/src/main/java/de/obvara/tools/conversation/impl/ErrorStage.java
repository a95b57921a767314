package de.obvara.tools.conversation.impl;

/**
 * The final reply stage of a conversation that failed; it carries the failure.
 */
public class ErrorStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Error";

	private final Throwable throwable;

	public ErrorStage(Throwable throwable) {
		super(SCHEME);
		this.throwable = throwable;
	}

	/**
	 * The failure of the conversation.
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	@Override
	public boolean isFinal() {
		// Final: no stage follows; the failure is the outcome to report.
		return true;
	}

}
