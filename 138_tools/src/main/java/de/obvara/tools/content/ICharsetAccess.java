package de.obvara.tools.content;

import de.obvara.tools.charset.ICharsetSupport;

/**
 * An object whose content charset can be read and set.
 */
public interface ICharsetAccess extends ICharsetSupport {

	/**
	 * The name of the charset of the content or null.
	 * 
	 * @return The charset name or null
	 */
	public String getCharset();

	/**
	 * Set the name of the charset of the content.
	 * 
	 * @param charset
	 */
	public void setCharset(String charset);
}
