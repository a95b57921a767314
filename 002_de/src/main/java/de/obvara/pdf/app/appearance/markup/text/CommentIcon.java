package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Comment" icon: a speech bubble.
 */
public class CommentIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Comment"); //$NON-NLS-1$

	public CommentIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// Seven x,y points: the box from x 4 to 16 and y 8 to 16, then the tail from (9,8) down to
		// (5,4) and back up to (6,8).
		strokePolygon(creator, 4f, 8f, 4f, 16f, 16f, 16f, 16f, 8f, 9f, 8f, 5f, 4f, 6f, 8f);
	}
}
