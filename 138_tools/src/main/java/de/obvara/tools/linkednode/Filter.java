package de.obvara.tools.linkednode;

/**
 * A condition on linked nodes, e.g. for narrowing a list of items.
 */
public abstract class Filter {

	/**
	 * Text comparison: the text contains the pattern (ignoring case).
	 */
	public static final int MODE_CONTAINS = 0;

	/**
	 * Text comparison: the text starts with the pattern (ignoring case).
	 */
	public static final int MODE_STARTS_WITH = 1;

	/**
	 * Text comparison: the text equals the pattern.
	 */
	public static final int MODE_EQUALS = 2;

	/**
	 * True if <code>text</code> fits <code>pattern</code> in <code>mode</code>.
	 */
	protected static boolean compare(int mode, String text, String pattern) {
		// A null text or pattern matches only if both are null, in every mode.
		if (text == null || pattern == null) {
			return text == pattern;
		}
		switch (mode) {
		case MODE_EQUALS:
			return text.equals(pattern);
		case MODE_STARTS_WITH:
			// Starts-with and contains ignore case; equals does not.
			return text.toLowerCase().startsWith(pattern.toLowerCase());
		// Any mode other than equals or starts-with, including unknown values, compares by
		// containment.
		default:
			return text.toLowerCase().contains(pattern.toLowerCase());
		}
	}

	protected Filter() {
		super();
	}

	/**
	 * True if <code>node</code> fulfills the condition.
	 */
	public abstract boolean matches(ILinkedNode node);
}
