package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "NewParagraph" icon: a caret above a vertical line.
 */
public class NewParagraphIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("NewParagraph"); //$NON-NLS-1$

	public NewParagraphIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// A filled caret above y 11; the stroke starts at its base and runs down to y 4.
		fillPolygon(creator, 6f, 11f, 10f, 16f, 14f, 11f);
		strokePolyline(creator, 10f, 11f, 10f, 4f);
	}
}
