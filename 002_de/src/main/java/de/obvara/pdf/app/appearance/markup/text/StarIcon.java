package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;

/**
 * The "Star" icon: a five pointed star.
 */
public class StarIcon extends TextNoteIcon {

	public static final COSName TYPE = COSName.constant("Star"); //$NON-NLS-1$

	public StarIcon() {
		super(TYPE);
	}

	@Override
	protected void drawSymbol(CSCreator creator) {
		// Ten points alternate between radius 7 (tips) and 3 (inner corners), 36 degrees apart.
		float[] xy = new float[20];
		for (int i = 0; i < 10; i++) {
			double radius = (i % 2 == 0) ? 7 : 3;
			// The angle starts at 90 degrees, so point 0 is the top tip at (10, 17).
			double angle = Math.PI / 2 + i * Math.PI / 5;
			xy[2 * i] = 10f + (float) (radius * Math.cos(angle));
			xy[2 * i + 1] = 10f + (float) (radius * Math.sin(angle));
		}
		fillPolygon(creator, xy);
	}
}
