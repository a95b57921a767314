package de.obvara.html;

/**
 * A tag as reported by an HTML parser: its name, its attributes and its layout flags.
 */
public interface IHtmlTag {

	/**
	 * The value of the attribute <em>name</em>, or null when the tag has no such attribute.
	 * Attribute names are compared without regard to case.
	 */
	public String getAttribute(String name);

	/**
	 * The tag name in lower case, e.g. "table".
	 */
	public String getName();

	/**
	 * True if the tag starts a block of its own.
	 */
	public boolean isBlock();

	/**
	 * True if the tag breaks the flow of text.
	 */
	public boolean isBreak();

}
