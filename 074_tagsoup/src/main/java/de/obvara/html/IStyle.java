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

	/**
	 * The value of the CSS property <em>name</em> split into its blank separated values; empty when
	 * it is not declared.
	 */
	public java.util.List<String> getPropertyValues(String name);

}
