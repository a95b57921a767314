/*
 * Base class for every table model node: it adds visitor dispatch and the style fields shared by
 * tables, segments, rows, columns and cells. Unset values are null, 0 or CAlignment.UNDEFINED, and
 * subclasses such as TableCell treat them as "ask the next element up". The define methods turn
 * HTML attribute strings into the typed setters.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.CAlignment;

abstract public class TableElement extends HtmlElement {
	private HtmlColor textColor = null;
	private String font = null; // means inheritance from parent
	private float fontSize = 0; // means inheritance from parent

	/**
	 * UNDEFINED means not set here; TableCell then falls back to its column, then to its row.
	 */
	private int hAlignment = CAlignment.UNDEFINED;
	private int vAlignment = CAlignment.UNDEFINED;

	public TableElement(HtmlElement parent) {
		super(parent);
	}

	abstract public Object accept(ITableVisitor visitor) throws Exception;

	/**
	 * Matching is exact and case-sensitive; null or an unknown value leaves the alignment
	 * unchanged.
	 */
	public void defineAlign(String a) {
		if (a == null)
			return;
		if (a.equals("left"))
			setHAlignment(CAlignment.LEFT);
		if (a.equals("center"))
			setHAlignment(CAlignment.CENTER);
		if (a.equals("right"))
			setHAlignment(CAlignment.RIGHT);
		if (a.equals("justify"))
			setHAlignment(CAlignment.JUSTIFY);
	}

	public 	void defineVAlign(String a) {
		if (a == null)
			return;
		if (a.equals("top"))
			setVAlignment(CAlignment.TOP);
		// "middle" and "center" both map to CENTER.
		if (a.equals("middle"))
			setVAlignment(CAlignment.CENTER);
		if (a.equals("center"))
			setVAlignment(CAlignment.CENTER);
		if (a.equals("bottom"))
			setVAlignment(CAlignment.BOTTOM);
		if (a.equals("justify"))
			setVAlignment(CAlignment.JUSTIFY);
	}

	@Override
	protected HtmlColor getDefaultBgColor() {
		// No background by default; TableCell overrides this to use its row's color.
		return null;
	}

	public String getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public int getHAlignment() {
		return hAlignment;
	}

	public HtmlColor getTextColor() {
		return textColor;
	}

	public int getVAlignment() {
		return vAlignment;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setHAlignment(int alignment) {
		hAlignment = alignment;
	}

	public void setTextColor(HtmlColor textColor) {
		// Text color is null only while unset, which lets TableCell fall back to its row; it can
		// not be set back to null.
		if (textColor == null)
			throw new IllegalArgumentException("color may not be null");
		this.textColor = textColor;
	}

	public void setVAlignment(int alignment) {
		vAlignment = alignment;
	}

}
