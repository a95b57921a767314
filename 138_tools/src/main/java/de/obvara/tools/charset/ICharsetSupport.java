package de.obvara.tools.charset;

/**
 * An object (for example a text result) that knows the character encoding of its content.
 */
public interface ICharsetSupport {

	/**
	 * The name of the character encoding, or null if unknown.
	 */
	public String getCharset();
}
