package de.obvara.pdf.app.appearance.markup.common;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDMarkupAnnotation;

/**
 * Draws the appearance of square and circle annotations: the shape inside the rectangle, filled
 * with the interior color (/IC) and stroked with the color (/C) and border width.
 */
public class GeometricAppearanceCreator extends MarkupAppearanceCreator {

	/**
	 * The control point distance of a Bezier quarter circle.
	 */
	private static final float KAPPA = 0.5522848f;

	private final COSName annotationType;

	public GeometricAppearanceCreator(COSName annotationType) {
		super();
		this.annotationType = annotationType;
	}

	@Override
	protected void createMarkupAppearanceContent(PDMarkupAnnotation annot, PDAppearance appearance) {
		PDForm form = appearance.getNormalAppearance(null);
		CDSRectangle rect = annot.getNormalizedRectangle();
		form.setBoundingBox(rect.copy());
		float[] strokeColor = annot.getColor();
		float[] fillColor = annot.getInnerColor();
		// Without a stroke color the width is 0, so the shape fills the whole rectangle and
		// nothing is inset.
		float width = strokeColor == null ? 0 : annot.getBorderStyleWidth();
		// The stroke is centered on the path, so the path is inset by half the width to keep the
		// stroke inside the box; a 20 x 10 box with width 2 gives a path at 1,1 of 18 x 8.
		float inset = width / 2;
		float x = rect.getLowerLeftX() + inset;
		float y = rect.getLowerLeftY() + inset;
		// A border wider than the box would give a negative size, so it is clamped to 0.
		float w = Math.max(0, rect.getWidth() - width);
		float h = Math.max(0, rect.getHeight() - width);
		CSCreator creator = CSCreator.createNew(form);
		boolean fill = fillColor != null && fillColor.length > 0;
		boolean stroke = strokeColor != null && strokeColor.length > 0 && width > 0;
		// With neither fill nor stroke the content stream is empty but is still set.
		if (fill || stroke) {
			if (fill) {
				CSDeviceTools.setNonStrokeColor(creator, fillColor);
			}
			if (stroke) {
				CSDeviceTools.setStrokeColor(creator, strokeColor);
				creator.setLineWidth(width);
			}
			if (PDMarkupAnnotation.CN_Subtype_Circle.equals(annotationType)) {
				ellipse(creator, x, y, w, h);
			} else {
				creator.penRectangle(x, y, w, h);
			}
			if (fill && stroke) {
				creator.pathFillStrokeNonZero();
			} else if (fill) {
				creator.pathFillNonZero();
			} else {
				creator.pathStroke();
			}
		}
		creator.close();
		form.setContentStream(creator.getContent());
	}

	private void ellipse(CSCreator creator, float x, float y, float w, float h) {
		float rx = w / 2;
		float ry = h / 2;
		float cx = x + rx;
		float cy = y + ry;
		// Each quarter is one cubic curve with control points KAPPA times the radius from the end
		// points; a radius of 10 gives an offset of about 5.52.
		float kx = rx * KAPPA;
		float ky = ry * KAPPA;
		// The path starts at the rightmost point and runs counterclockwise through top, left and
		// bottom.
		creator.penMoveTo(cx + rx, cy);
		creator.penCurveToC(cx + rx, cy + ky, cx + kx, cy + ry, cx, cy + ry);
		creator.penCurveToC(cx - kx, cy + ry, cx - rx, cy + ky, cx - rx, cy);
		creator.penCurveToC(cx - rx, cy - ky, cx - kx, cy - ry, cx, cy - ry);
		creator.penCurveToC(cx + kx, cy - ry, cx + rx, cy - ky, cx + rx, cy);
		creator.pathClose();
	}

	@Override
	public COSName getAnnotationType() {
		return annotationType;
	}

	@Override
	protected boolean supports(PDAnnotation annot) {
		// annotationType must not be null, or this throws.
		return annotationType.equals(annot.cosGetSubtype());
	}
}
