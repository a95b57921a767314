package de.obvara.tools.message;

/**
 * An {@link IMessage} of a message bundle; its text is read from the bundle each time, in the
 * language then in force.
 */
public class BundleMessage implements IMessage {

	private final Object[] args;

	private final IMessageBundle bundle;

	private final String code;

	public BundleMessage(final IMessageBundle bundle, final String code, final Object[] args) {
		this.bundle = bundle;
		this.code = code == null ? "" : code;
		// A null code and null args become "" and an empty array, keeping getCode and getArgs
		// non-null.
		this.args = args == null ? new Object[0] : args;
	}

	@Override
	public Object[] getArgs() {
		return args;
	}

	public IMessageBundle getBundle() {
		return bundle;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getPattern() {
		return bundle.getPattern(code);
	}

	@Override
	public String getString() {
		// The text is read and formatted at each call, so a later change of language shows in the
		// same message object.
		return bundle.getString(code, args);
	}

	@Override
	public String toString() {
		return getString();
	}
}
