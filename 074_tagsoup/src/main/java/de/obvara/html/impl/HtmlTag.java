package de.obvara.html.impl;

import de.obvara.html.IHtmlTag;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plain {@link IHtmlTag}: a name, the attributes in document order and the layout flags.
 */
public class HtmlTag implements IHtmlTag {

	/**
	 * Keys are stored in lower case and kept in insertion order, which toString shows.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	private boolean block;

	private boolean breakFlow;

	private final String name;

	/**
	 * A new tag <em>name</em>; it is neither a block nor a break until set otherwise.
	 */
	public HtmlTag(String name) {
		super();
		// A null name becomes an empty name, so getName never returns null.
		this.name = name == null ? "" : name.toLowerCase(Locale.ROOT);
	}

	@Override
	public String getAttribute(String attributeName) {
		if (attributeName == null) {
			return null;
		}
		// The lookup is lowercased as well, so "CLASS" finds a value set as "class".
		return attributes.get(attributeName.toLowerCase(Locale.ROOT));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isBlock() {
		return block;
	}

	@Override
	public boolean isBreak() {
		return breakFlow;
	}

	/**
	 * Sets the attribute <em>attributeName</em>; a later value for the same name replaces the
	 * earlier one.
	 */
	public void setAttribute(String attributeName, String value) {
		attributes.put(attributeName.toLowerCase(Locale.ROOT), value);
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public void setBreak(boolean breakFlow) {
		this.breakFlow = breakFlow;
	}

	@Override
	public String toString() {
		return "<" + name + attributes + ">";
	}

}
