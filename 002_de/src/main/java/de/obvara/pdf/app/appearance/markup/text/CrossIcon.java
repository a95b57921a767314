package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Cross" icon: a diagonal cross.
 */
public class CrossIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Cross"); //$NON-NLS-1$

	public CrossIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// Two strokes from corner to corner of the square 5..15, leaving a margin of 5 to the
		// frame.
		strokePolyline(creator, 5f, 5f, 15f, 15f);
		strokePolyline(creator, 5f, 15f, 15f, 5f);
	}
}
