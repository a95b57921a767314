package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Circle" icon: a circle.
 */
public class CircleIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Circle"); //$NON-NLS-1$

	public CircleIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// Centre (10,10) and radius 6, so the circle spans 4 to 16 on both axes.
		strokePolygon(creator, circle(10f, 10f, 6f));
	}
}
