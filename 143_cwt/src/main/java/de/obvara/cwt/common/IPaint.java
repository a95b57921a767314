package de.obvara.cwt.common;

import java.awt.Paint;

/**
 * A toolkit independent paint (color, gradient or pattern) for filling and stroking.
 */
public interface IPaint {

	/**
	 * @return the paint in AWT terms
	 */
	public Paint getAwtPaint();

}
