package de.obvara.cwt.image.svg;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImage;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * An {@link IImage} drawing an {@link Svg} drawing with the primitives of the graphics context,
 * so that it stays vector graphics (for example in PDF content).
 */
public class CwtSvgImage implements IImage {

	private final Svg svg;

	public CwtSvgImage(Svg svg) {
		super();
		this.svg = svg;
	}

	@Override
	public void drawGraphics(IGraphicsContext graphics, float x, float y) {
		AffineTransform tx = AffineTransform.getTranslateInstance(x, y);
		tx.concatenate(svg.getViewTransform());
		for (Svg.Element2D element : svg.getElements()) {
			Shape shape = tx.createTransformedShape(element.getShape());
			if (element.getFill() != null) {
				graphics.setBackgroundColor(element.getFill());
				graphics.fill(shape);
			}
			if (element.getStroke() != null) {
				graphics.setForegroundColor(element.getStroke());
				graphics.setStroke(new BasicStroke(element.getStrokeStyle().getLineWidth()
						* (float) Math.sqrt(Math.abs(tx.getDeterminant()))));
				graphics.draw(shape);
			}
		}
	}

	@Override
	public int getHeight() {
		return (int) Math.ceil(svg.getHeight());
	}

	public Svg getSvg() {
		return svg;
	}

	@Override
	public int getWidth() {
		return (int) Math.ceil(svg.getWidth());
	}

}
