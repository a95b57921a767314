package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Paragraph" icon: a pilcrow.
 */
public class ParagraphIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Paragraph"); //$NON-NLS-1$

	public ParagraphIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// The filled bowl hangs left of the first stem, from y 12 to 16.
		fillPolygon(creator, 10f, 16f, 7.5f, 15.5f, 6.5f, 14f, 7.5f, 12.5f, 10f, 12f);
		// The first stem goes up and turns into the top bar to x 14; the second stem goes down
		// from x 13.
		strokePolyline(creator, 10f, 4f, 10f, 16f, 14f, 16f);
		strokePolyline(creator, 13f, 16f, 13f, 4f);
	}
}
