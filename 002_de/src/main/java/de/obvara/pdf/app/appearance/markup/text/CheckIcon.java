package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Check" icon: a check mark.
 */
public class CheckIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Check"); //$NON-NLS-1$

	public CheckIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// An open polyline of x,y pairs: (4,10) down to (8,5), then up to (16,15).
		strokePolyline(creator, 4f, 10f, 8f, 5f, 16f, 15f);
	}
}
