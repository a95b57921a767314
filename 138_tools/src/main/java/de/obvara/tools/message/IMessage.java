package de.obvara.tools.message;

/**
 * A message for a human reader: a code that identifies it and the text in the language in force.
 */
public interface IMessage {

	/**
	 * The arguments of the message (for a bundle message the format arguments, for a literal
	 * message the objects it is about); never null.
	 */
	public Object[] getArgs();

	/**
	 * The code that identifies the message (may be empty).
	 */
	public String getCode();

	/**
	 * The unformatted pattern of the message, or null where its bundle has no entry for its code.
	 */
	public default String getPattern() {
		// A message without a bundle has no separate pattern, so its final text stands in for it.
		return getString();
	}

	/**
	 * The text of the message in the language in force.
	 */
	public String getString();
}
