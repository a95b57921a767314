package de.obvara.tools.message;

import java.util.Arrays;

/**
 * An {@link IMessage} whose text is fixed (already in its final form).
 */
public class LiteralMessage implements IMessage {

	/**
	 * One empty array is shared; a zero-length array has no elements that could change.
	 */
	private static final Object[] NO_ARGS = new Object[0];

	/**
	 * A message with the text <code>text</code> and an empty code.
	 */
	public static LiteralMessage create(final String text) {
		return new LiteralMessage("", text, NO_ARGS);
	}

	/**
	 * A message with the code <code>code</code> and the text <code>text</code>.
	 */
	public static LiteralMessage create(final String code, final String text) {
		return new LiteralMessage(code, text, NO_ARGS);
	}

	/**
	 * A message with the code <code>code</code>, the text <code>text</code> and the objects
	 * <code>args</code> it is about (the text is not formatted with them).
	 */
	public static LiteralMessage create(final String code, final String text, final Object[] args) {
		return new LiteralMessage(code, text, args);
	}

	private final Object[] args;

	private final String code;

	private final String text;

	public LiteralMessage(final String code, final String text, final Object[] args) {
		this.code = code == null ? "" : code;
		this.text = text == null ? "" : text;
		// Null code, text and args are replaced, so equals and hashCode can use the fields without
		// checks.
		this.args = args == null ? NO_ARGS : args;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LiteralMessage)) {
			return false;
		}
		LiteralMessage other = (LiteralMessage) obj;
		// The arguments are compared element by element, not by array identity.
		return code.equals(other.code) && text.equals(other.text) && Arrays.equals(args, other.args);
	}

	@Override
	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getString() {
		return text;
	}

	@Override
	public int hashCode() {
		// The arguments are left out; equal messages still hash alike because equality needs equal
		// code and text.
		return code.hashCode() * 31 + text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
