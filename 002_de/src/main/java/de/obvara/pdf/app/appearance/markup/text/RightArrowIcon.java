package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "RightArrow" icon: an arrow pointing right.
 */
public class RightArrowIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("RightArrow"); //$NON-NLS-1$

	public RightArrowIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// The shaft runs along y 10; the head is an open V whose tip meets the shaft end at (15,
		// 10).
		strokePolyline(creator, 4f, 10f, 15f, 10f);
		strokePolyline(creator, 11f, 14f, 15f, 10f, 11f, 6f);
	}
}
