package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Help" icon: a question mark.
 */
public class HelpIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Help"); //$NON-NLS-1$

	public HelpIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// The hook starts at the upper left, curves round and ends as the stem at (10, 7).
		strokePolyline(creator, 6f, 13f, 7f, 15f, 10f, 16f, 13f, 15f, 14f, 13f, 13f, 11f, 10f, 9.5f, 10f, 7f);
		// The dot is a filled 2 x 2 square below the stem, from y 3.5 to 5.5.
		fillPolygon(creator, 9f, 3.5f, 11f, 3.5f, 11f, 5.5f, 9f, 5.5f);
	}
}
