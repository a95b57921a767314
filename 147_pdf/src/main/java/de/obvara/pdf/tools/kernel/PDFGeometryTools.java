package de.obvara.pdf.tools.kernel;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDPage;

/**
 * Page geometry: page rotation and the "page space", the user space of a page turned by its
 * /Rotate and moved so the crop box starts at the origin (y upwards).
 */
public class PDFGeometryTools {

	/**
	 * Concatenate the transformation from the user space of <code>page</code> to its page
	 * space to <code>transform</code>.
	 */
	public static void adjustTransform(AffineTransform transform, PDPage page) {
		adjustTransform(transform, normalizeRotate(page.getRotate()),
				page.getCropBox().toNormalizedRectangle());
	}

	/**
	 * Concatenate the transformation from user space to the page space given by the rotation
	 * <code>rotate</code> (0, 90, 180 or 270; clockwise as /Rotate) and the crop box
	 * <code>box</code> to <code>transform</code>.
	 */
	public static void adjustTransform(AffineTransform transform, int rotate, Rectangle2D box) {
		double x0 = box.getMinX();
		double y0 = box.getMinY();
		double x1 = box.getMaxX();
		double y1 = box.getMaxY();
		AffineTransform pageSpace;
		switch (normalizeRotate(rotate)) {
		case 90:
			// Maps (x, y) to (y - y0, x1 - x). With box 0 0 612 792, (612, 792) goes to (792, 0),
			// so the page is 792 wide.
			pageSpace = new AffineTransform(0, -1, 1, 0, -y0, x1);
			break;
		case 180:
			// Maps (x, y) to (x1 - x, y1 - y).
			pageSpace = new AffineTransform(-1, 0, 0, -1, x1, y1);
			break;
		case 270:
			// Maps (x, y) to (y1 - y, x - x0).
			pageSpace = new AffineTransform(0, 1, -1, 0, y1, -x0);
			break;
		default:
			// Also covers 0: only moves the box corner to the origin.
			pageSpace = new AffineTransform(1, 0, 0, 1, -x0, -y0);
			break;
		}
		// Concatenation applies pageSpace to points first, then the existing transform.
		transform.concatenate(pageSpace);
	}

	/**
	 * @return <code>rect</code> (user space of <code>page</code>) in page space
	 */
	public static CDSRectangle applyPageSpace(PDPage page, CDSRectangle rect) {
		AffineTransform transform = createPageSpace(page);
		// The bounds of the transformed shape, so the result is axis-aligned.
		Rectangle2D result = transform.createTransformedShape(rect.toNormalizedRectangle())
				.getBounds2D();
		return new CDSRectangle(result);
	}

	/**
	 * Concatenate the transformation from the user space of <code>page</code> to device space
	 * (page space with y downwards from the top, scaled by <code>scale</code>) to
	 * <code>transform</code>.
	 *
	 * @param box the visible box of the page (usually its normalized crop box)
	 */
	public static void applyUSRtoDS(AffineTransform transform, PDPage page, Rectangle2D box,
			float scale) {
		int rotate = normalizeRotate(page.getRotate());
		// With 90 or 270, page space is turned, so its height is the box width.
		double height = rotate == 90 || rotate == 270 ? box.getWidth() : box.getHeight();
		// Translate then flip, so y runs down from the top of page space. Swapping the order would
		// flip around the wrong origin.
		transform.translate(0, height * scale);
		transform.scale(scale, -scale);
		adjustTransform(transform, rotate, box);
	}

	/**
	 * @return the transformation from the user space of <code>page</code> to its page space
	 */
	public static AffineTransform createPageSpace(PDPage page) {
		AffineTransform transform = new AffineTransform();
		adjustTransform(transform, page);
		return transform;
	}

	/**
	 * @return <code>rotate</code> as 0, 90, 180 or 270 (multiples of 90, modulo 360)
	 */
	public static int normalizeRotate(int rotate) {
		// -90 becomes 270 and 450 becomes 90. Other values are rounded down to a multiple of 90,
		// so 45 becomes 0.
		int result = rotate % 360;
		if (result < 0) {
			result += 360;
		}
		return (result / 90) * 90;
	}

	private PDFGeometryTools() {
	}
}
