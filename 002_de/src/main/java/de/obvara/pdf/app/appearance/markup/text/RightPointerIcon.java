package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "RightPointer" icon: a filled triangle pointing right.
 */
public class RightPointerIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("RightPointer"); //$NON-NLS-1$

	public RightPointerIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// A filled triangle with its base on x 5 from y 4 to 16 and its tip at (16, 10).
		fillPolygon(creator, 5f, 4f, 16f, 10f, 5f, 16f);
	}
}
