/*
 * Places a new field by offsetting its rectangle from the page's media box according to its
 * horizontal and vertical alignment. When rotation adjustment is on, it works against the rotated
 * box and maps the result back. The reference's own rectangle is changed in place and returned.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.exception.UnreachableCodeError;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public class DefaultFieldLayout implements IFieldLayout {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.pdf.design.widget.IFieldLayout#layout(de.obvara.pdf.design
	 * .widget.NewFieldReference, de.obvara.pdf.pd.PDPage)
	 */
	public Rectangle2D layout(NewFieldReference reference, PDPage page) {
		Rectangle2D fieldRect = reference.getRect();
		double x = fieldRect.getX();
		double y = fieldRect.getY();
		double w = fieldRect.getWidth();
		double h = fieldRect.getHeight();
		Rectangle2D rect = page.getMediaBox().toRectangle();
		AffineTransform tr = null;
		if (reference.isAdjustForRotate()) {
			// field position is given wrt. rotated page
			tr = new AffineTransform();
			PDFGeometryTools.adjustTransform(tr, page);
			// Alignment is then measured against the bounds of the rotated box.
			rect = tr.createTransformedShape(rect).getBounds2D();
		}
		double pageX = rect.getMaxX();
		double pageY = rect.getMaxY();
		double pageW = rect.getWidth();
		double pageH = rect.getHeight();

		if (reference.getHAlign().equals(EnumHAlign.LEFT)) {
			// nothing to do
		}
		if (reference.getHAlign().equals(EnumHAlign.RIGHT)) {
			// Right alignment reads x as the distance from the right edge: page max x 612, x 10
			// and width 100 give 502.
			x = pageX - x - w;
		}
		if (reference.getHAlign().equals(EnumHAlign.CENTER)) {
			// Centering treats x as an offset from the centred spot: page width 600, field width
			// 100 and x 0 give 250.
			x = x + pageW / 2 - w / 2;
		}

		if (reference.getVAlign().equals(EnumVAlign.BOTTOM)) {
			// nothing to do
		}
		if (reference.getVAlign().equals(EnumVAlign.TOP)) {
			y = pageY - y - h;
		}
		if (reference.getVAlign().equals(EnumVAlign.CENTER)) {
			y = y + pageH / 2 - h / 2;
		}

		if (tr != null) {
			// field position is given wrt. rotated page
			try {
				tr = tr.createInverse();
				double[] srcPts = new double[] { x, y, x + w, y + h };
				double[] dstPts = new double[4];
				// Both diagonal corners are mapped back through the inverse, and the frame is
				// rebuilt from them, so the corner order after rotation does not matter.
				tr.transform(srcPts, 0, dstPts, 0, 2);
				fieldRect.setFrameFromDiagonal(dstPts[0], dstPts[1], dstPts[2],
						dstPts[3]);
			} catch (NoninvertibleTransformException e) {
				throw new UnreachableCodeError();
			}
		} else {
			fieldRect.setRect(x, y, w, h);
		}
		return fieldRect;
	}
}
