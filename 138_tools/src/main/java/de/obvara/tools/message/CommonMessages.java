package de.obvara.tools.message;

/**
 * Messages that many parts of the application share.
 */
public class CommonMessages {

	/**
	 * This bundle is deferred, so these static messages follow a factory registered after class
	 * initialization and the locale in force when read.
	 */
	private static final IMessageBundle Messages = MessageTools.getMessageBundle(CommonMessages.class);

	/** An empty text. */
	public static final IMessage Empty = LiteralMessage.create("");

	public static final IMessage ErrorTitle = Messages.getMessage("ErrorTitle");

	public static final IMessage InternalError = Messages.getMessage("InternalError");

	/** The same message as {@link #InternalError}. */
	public static final IMessage INTERNAL_ERROR = InternalError;

	public static final IMessage InternalErrorTitle = Messages.getMessage("InternalErrorTitle");

	public static final IMessage NoSelection = Messages.getMessage("NoSelection");

	private CommonMessages() {
	}
}
