package de.obvara.pdf.layout.element;

import de.obvara.layout.CDirection;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * A piece of text with a writing direction (see {@link CDirection}), as produced by the
 * bidirectional parser. Descending (right to left) text is kept in visual order.
 */
public class PDLTextRun extends PDLTextElement {

	/**
	 * One of the CDirection constants; it is stored as given, and the constructor does not check
	 * it.
	 */
	private final int direction;

	public PDLTextRun(PDLTextFormat textFormat, String text, int index, int direction) {
		super(textFormat, text, index);
		this.direction = direction;
	}

	/**
	 * The writing direction, {@link CDirection#ASCENDING} or {@link CDirection#DESCENDING}.
	 */
	public int getDirection() {
		return direction;
	}
}
