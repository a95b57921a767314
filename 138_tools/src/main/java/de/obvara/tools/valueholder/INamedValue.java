package de.obvara.tools.valueholder;

/**
 * A value with a name (for example a named argument of a log record).
 */
public interface INamedValue<T> extends IValueHolder<T> {

	/**
	 * The name of the value.
	 */
	public String getName();
}
