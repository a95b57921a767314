package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Key" icon: a key with bow and bit.
 */
public class KeyIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Key"); //$NON-NLS-1$

	public KeyIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// The bow is a 24-sided circle around (7, 13) with radius 3, so it spans x 4..10 and y
		// 10..16.
		strokePolygon(creator, circle(7f, 13f, 3f));
		// The shaft runs down to the right from the bow's edge; the two short strokes are the bit.
		strokePolyline(creator, 9f, 11f, 16f, 4f);
		strokePolyline(creator, 14f, 6f, 16f, 8f);
		strokePolyline(creator, 12f, 8f, 13.5f, 9.5f);
	}
}
