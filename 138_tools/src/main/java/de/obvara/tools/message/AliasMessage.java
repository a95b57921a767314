package de.obvara.tools.message;

/**
 * An {@link IMessage} that gives another message a new code; text and arguments are those of the
 * other message.
 */
public class AliasMessage implements IMessage {

	private final String code;

	private final IMessage message;

	public AliasMessage(final String code, final IMessage message) {
		// A null code becomes "", so getCode never returns null.
		this.code = code == null ? "" : code;
		this.message = message;
	}

	@Override
	public Object[] getArgs() {
		// Without a target message the alias has no arguments and an empty text, keeping getArgs
		// non-null.
		return message == null ? new Object[0] : message.getArgs();
	}

	@Override
	public String getCode() {
		return code;
	}

	/**
	 * The message that this one stands for.
	 */
	public IMessage getMessage() {
		return message;
	}

	@Override
	public String getString() {
		return message == null ? "" : message.getString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
