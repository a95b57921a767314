package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Note" icon: lines of text.
 */
public class NoteIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Note"); //$NON-NLS-1$

	public NoteIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// Lines at y 14, 11, 8 and 5; the float steps are exact, so the line at 5 is drawn.
		for (float y = 14f; y >= 5f; y -= 3f) {
			strokePolyline(creator, 4f, y, 16f, y);
		}
	}
}
