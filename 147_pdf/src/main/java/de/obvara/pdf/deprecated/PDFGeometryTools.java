package de.obvara.pdf.deprecated;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import de.obvara.pdf.pd.PDPage;

/**
 * The former home of the page geometry helpers; use
 * {@link de.obvara.pdf.tools.kernel.PDFGeometryTools}.
 */
@Deprecated
public class PDFGeometryTools {

	public static void adjustTransform(AffineTransform transform, PDPage page) {
		// Delegates unchanged to the kernel PDFGeometryTools.
		de.obvara.pdf.tools.kernel.PDFGeometryTools.adjustTransform(transform, page);
	}

	/**
	 * @see de.obvara.pdf.tools.kernel.PDFGeometryTools#applyUSRtoDS(AffineTransform, PDPage,
	 *      Rectangle2D, float)
	 */
	public static void applyUSRtoDS(AffineTransform transform, PDPage page, Rectangle2D box,
			float scale) {
		de.obvara.pdf.tools.kernel.PDFGeometryTools.applyUSRtoDS(transform, page, box, scale);
	}

	public static int normalizeRotate(int rotate) {
		return de.obvara.pdf.tools.kernel.PDFGeometryTools.normalizeRotate(rotate);
	}

	/**
	 * Static helpers only; no instances.
	 */
	private PDFGeometryTools() {
	}
}
