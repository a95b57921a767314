/*
 * Abstract base for strategies that name and place annotations. createFromArgs picks a concrete
 * subclass from the "type" argument. Subclasses supply field names and page-aware rectangles. The
 * shared helpers build an unplaced rectangle from position and size, align a rectangle against the
 * page crop box with optional rotation handling, and find the next free numbered field name.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class AnnotationApplication {

	public static final String ARG_TYPE = "type";

	/**
	 * "template" and "enumerated" go to their subclasses' own factories, while "plain" and an
	 * empty or missing type give PlainApplication; any other value throws IllegalArgumentException
	 * naming the type.
	 */
	public static AnnotationApplication createFromArgs(IArgs args) {
		String type = ArgTools.getString(args, ARG_TYPE, null);
		if (LangTools.equals(type, "template")) {
			return
					TemplateApplication.createFromArgs(args);
		}
		if (LangTools.equals(type, "enumerated")) {
			return
					EnumeratedApplication.
							createFromArgs(args);
		}
		if (LangTools.equals(type, "plain")) {
			return new PlainApplication();
		}
		if (StringTools.isEmpty(type)) {
			return new PlainApplication();
		}
		throw new IllegalArgumentException("annotation application type '" + type + "' not supported");
	}

	/**
	 * Rewrites rect in place. START keeps the coordinate as given, END measures it from the far
	 * edge, and CENTER measures it from the page middle; e.g. a 600-wide box, x=20, w=100 gives
	 * 480 for END and 600/2-50+20=270 for CENTER.
	 */
	protected void alignPage(AnnotationDefinition annotationDefinition, PDPage page, Rectangle2D rect)
			throws UnreachableCodeError {
		double x = rect.getX();
		double y = rect.getY();
		double w = rect.getWidth();
		double h = rect.getHeight();
		Rectangle2D pageRect = page.getCropBox().toRectangle();
		AffineTransform transform = null;
		// With rotation adjustment, alignment is computed in page space, where the crop box is
		// replaced by its transformed bounds.
		if (annotationDefinition.isAdjustForRotate()) {
			transform = PDFGeometryTools.createPageSpace(page);
			pageRect = transform.createTransformedShape(pageRect).getBounds2D();
		}
		double urx = pageRect.getMaxX();
		double ury = pageRect.getMaxY();
		double pageWidth = pageRect.getWidth();
		double pageHeight = pageRect.getHeight();
		if (!annotationDefinition.getHAlign().equals(EnumAlignment.START)) {
			if (annotationDefinition.getHAlign().equals(EnumAlignment.END)) {
				x = urx - x - w;
			} else if (annotationDefinition.getHAlign().equals(EnumAlignment.CENTER)) {
				x = pageWidth / 2 - w / 2 + x;
			}
		}
		if (!annotationDefinition.getVAlign().equals(EnumAlignment.START)) {
			if (annotationDefinition.getVAlign().equals(EnumAlignment.END)) {
				y = ury - y - h;
			} else if (annotationDefinition.getVAlign().equals(EnumAlignment.CENTER)) {
				y = pageHeight / 2 - h / 2 + y;
			}
		}
		if (transform != null) {
			try {
				AffineTransform inverse = transform.createInverse();
				// Both corners are mapped back through the inverse, and setFrameFromDiagonal
				// normalises them, since rotation may swap which corner is lower left.
				double[] points = new double[] { x, y, x + w, y + h };
				inverse.transform(points, 0, points, 0, 2);
				rect.setFrameFromDiagonal(points[0], points[1], points[2], points[3]);
			} catch (NoninvertibleTransformException e) {
				// A page-space transform is treated as always invertible, so failure is reported
				// as an error rather than a checked exception.
				throw new UnreachableCodeError();
			}
		} else {
			rect.setRect(x, y, w, h);
		}
	}

	//CHECKSTYLE:OFF
	public abstract String
			createFieldName(AnnotationDefinition annotationDefinition);
	//CHECKSTYLE:ON

	//CHECKSTYLE:OFF
	public Rectangle2D createRect(AnnotationDefinition annotationDefinition) {
		// Missing position or size leaves the matching values at zero, so an undefined annotation
		// becomes an empty rectangle at the origin; both getters already return points.
		float x = 0;
		float y = 0;
		float w = 0;
		float h = 0;
		Point2D tempPoint = annotationDefinition.getPosition();
		if (tempPoint != null) {
			x = (float) tempPoint.getX();
			y = (float) tempPoint.getY();
		}
		tempPoint = annotationDefinition.getSize();
		if (tempPoint != null) {
			w = (float) tempPoint.getX();
			h = (float) tempPoint.getY();
		}
		return new Rectangle2D.Float(x, y, w, h);
	}
	//CHECKSTYLE:ON

	//CHECKSTYLE:OFF
	public abstract Rectangle2D createRect(AnnotationDefinition annotationDefinition, PDPage page);
	//CHECKSTYLE:ON

	protected String getNextFieldName(PDAcroForm form, String fieldName) {
		// Numbering starts at 1 and the loop only ends on a name the form lacks; e.g. with "sig1"
		// and "sig2" taken it returns "sig3". With no form it returns fieldName plus "1".
		if (form == null) {
			return fieldName + 1;
		}
		for (int i = 1;; i++) {
			if (form.getField(fieldName + i) == null) {
				return fieldName + i;
			}
		}
	}

}
