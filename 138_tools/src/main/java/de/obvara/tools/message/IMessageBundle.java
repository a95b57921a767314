package de.obvara.tools.message;

import java.util.Set;

/**
 * A set of messages in the languages that are available, looked up by their code.
 * <p>
 * The patterns are {@link java.text.MessageFormat} patterns ("{0}" for the first argument);
 * they are formatted only when there are arguments. A code that the bundle lacks yields the code
 * itself as text.
 */
public interface IMessageBundle {

	/**
	 * Format <code>pattern</code> with <code>args</code> for the locale in force.
	 */
	public String format(String pattern, Object... args);

	/**
	 * The codes of all messages of the bundle.
	 */
	public Set<String> getCodes();

	/**
	 * The message <code>code</code>, formatted with <code>args</code> when its text is read.
	 */
	public IMessage getMessage(String code, Object... args);

	/**
	 * The name of the bundle (a resource bundle base name such as "a.b.messages").
	 */
	public String getName();

	/**
	 * The unformatted pattern of message <code>code</code>, or null if the bundle lacks it.
	 */
	public String getPattern(String code);

	/**
	 * The text of message <code>code</code> formatted with <code>args</code>.
	 */
	public String getString(String code, Object... args);
}
