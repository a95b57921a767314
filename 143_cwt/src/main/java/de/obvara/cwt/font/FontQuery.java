package de.obvara.cwt.font;

/**
 * What a font is looked up by: a (PostScript, full or family) name and optionally a style.
 */
public class FontQuery {

	private final String name;

	private final FontStyle style;

	/**
	 * The style is then taken from the name, see getStyle.
	 */
	public FontQuery(String name) {
		this(name, null);
	}

	/**
	 * @param style
	 *            <code>null</code> takes the style from the name
	 */
	public FontQuery(String name, FontStyle style) {
		super();
		this.name = name;
		this.style = style;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the style asked for
	 */
	public FontStyle getStyle() {
		// Without an explicit style, it is derived from the name on each call; e.g. "Arial Bold"
		// gives BOLD.
		return style == null ? FontStyle.getFontStyle(name) : style;
	}

	@Override
	public String toString() {
		return "FontQuery[" + name + ", " + getStyle() + "]";
	}

}
