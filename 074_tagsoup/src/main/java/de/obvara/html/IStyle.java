package de.obvara.html;

/**
 * A set of CSS property declarations.
 */
public interface IStyle {

	/**
	 * The value of the CSS property <em>name</em> (e.g. "padding-left"), or null when it is not
	 * declared.
	 */
	public String getPropertyValue(String name);

}
