package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "UpArrow" icon: an arrow pointing up.
 */
public class UpArrowIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("UpArrow"); //$NON-NLS-1$

	public UpArrowIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		strokePolyline(creator, 10f, 4f, 10f, 15f);
		strokePolyline(creator, 6f, 11f, 10f, 15f, 14f, 11f);
	}
}
