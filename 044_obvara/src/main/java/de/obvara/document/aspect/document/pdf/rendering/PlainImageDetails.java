/*
 * Image details with no page behind them: a fixed 595 by 842 size times the scale, truncated. At
 * scale 0.5 this gives 297 by 421.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;

import java.awt.Dimension;

public class PlainImageDetails extends ImageDetails {

	public PlainImageDetails(RenderingParameters renderParams) {
		super(renderParams);

		setImageDimension(new Dimension((int) (595 * getScale()), (int) (842 * getScale())));
	}
	
}
