package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "UpLeftArrow" icon: an arrow pointing to the upper left.
 */
public class UpLeftArrowIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("UpLeftArrow"); //$NON-NLS-1$

	public UpLeftArrowIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		strokePolyline(creator, 15f, 5f, 5f, 15f);
		strokePolyline(creator, 5f, 10f, 5f, 15f, 10f, 15f);
	}
}
