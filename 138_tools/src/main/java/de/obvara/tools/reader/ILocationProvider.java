package de.obvara.tools.reader;

/**
 * Knows the current position (line and column) in a text.
 */
public interface ILocationProvider {

	/**
	 * The current column, starting with 1.
	 * 
	 * @return The current column
	 */
	public int getColumn();

	/**
	 * The current line, starting with 1.
	 * 
	 * @return The current line
	 */
	public int getLine();
}
