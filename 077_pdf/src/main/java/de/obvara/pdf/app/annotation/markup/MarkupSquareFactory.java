package de.obvara.pdf.app.annotation.markup;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;

import java.awt.Shape;

/**
 * The factory for square annotations; a shape given in the attributes sets the rectangle to its
 * bounds.
 */
public class MarkupSquareFactory extends MarkupFactory {

	public MarkupSquareFactory() {
		super();
	}

	@Override
	protected void createAnnotationStateFromShape(PDAnnotation annotation, Shape shape) {
		// Without a shape, the rectangle stays as it was created.
		if (shape == null) {
			return;
		}
		// The rectangle becomes the shape's bounding box, so a circle gives the square around it.
		annotation.setRectangle(new CDSRectangle(shape.getBounds2D()).normalize());
	}

	@Override
	public COSName getAnnotationType() {
		return PDMarkupAnnotation.CN_Subtype_Square;
	}
}
