package de.obvara.pdf.content.text;

import java.awt.geom.Rectangle2D;

/**
 * An occurrence of a search string in the text of a content stream: the text around it and the
 * box it covers in device space.
 */
public class CSTextSearchHit {

	private final String label;

	private final Rectangle2D rect;

	private final String text;

	public CSTextSearchHit(String text, String label, Rectangle2D rect) {
		this.text = text;
		this.label = label;
		this.rect = rect;
	}

	/**
	 * @return the text found with some context, for display
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the box of the text found in device space
	 */
	public Rectangle2D getRect() {
		return rect;
	}

	/**
	 * @return the text found
	 */
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// The label serves as the display text of the hit.
		return label;
	}
}
