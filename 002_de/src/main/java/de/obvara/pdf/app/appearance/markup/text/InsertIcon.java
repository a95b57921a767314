package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Insert" icon: a caret.
 */
public class InsertIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Insert"); //$NON-NLS-1$

	public InsertIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// One open stroke: up from (5, 5) to the tip at (10, 15) and back down to (15, 5).
		strokePolyline(creator, 5f, 5f, 10f, 15f, 15f, 5f);
	}
}
