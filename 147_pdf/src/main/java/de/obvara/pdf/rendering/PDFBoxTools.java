package de.obvara.pdf.rendering;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;

/**
 * The bridge to Apache PDFBox, which does the rasterizing: our COS objects are copied to
 * PDFBox COS objects, content with its resources is rendered by PDFBox to an image.
 */
public class PDFBoxTools {

	/** The largest number of pixels rendered at once. */
	private static final double MAX_PIXELS = 40e6;

	/**
	 * Copies a COS object graph (shared objects stay shared, cycles are kept).
	 */
	public static class Converter {

		/**
		 * The map is keyed by identity, so equal but distinct objects stay distinct and each
		 * object is copied once.
		 */
		private final Map<COSObject, org.apache.pdfbox.cos.COSBase> done = new IdentityHashMap<COSObject, org.apache.pdfbox.cos.COSBase>();

		public org.apache.pdfbox.cos.COSBase convert(COSObject object) {
			if (object == null) {
				return org.apache.pdfbox.cos.COSNull.NULL;
			}
			// Indirect objects are resolved, and missing or null ones become COSNull.
			COSObject base = object.dereference();
			if (base == null || base.isNull()) {
				return org.apache.pdfbox.cos.COSNull.NULL;
			}
			org.apache.pdfbox.cos.COSBase result = done.get(base);
			if (result != null) {
				return result;
			}
			if (base instanceof COSName) {
				return org.apache.pdfbox.cos.COSName.getPDFName(((COSName) base).stringValue());
			}
			// Integers are tested before the general number case so they stay integers.
			if (base instanceof COSInteger) {
				return org.apache.pdfbox.cos.COSInteger.get(((COSInteger) base).longValue());
			}
			if (base instanceof COSNumber) {
				return new org.apache.pdfbox.cos.COSFloat(((COSNumber) base).floatValue());
			}
			if (base instanceof COSString) {
				return new org.apache.pdfbox.cos.COSString(((COSString) base).byteValue());
			}
			if (base instanceof COSBoolean) {
				return org.apache.pdfbox.cos.COSBoolean.getBoolean(((COSBoolean) base).booleanValue());
			}
			if (base instanceof COSArray) {
				COSArray array = (COSArray) base;
				org.apache.pdfbox.cos.COSArray copy = new org.apache.pdfbox.cos.COSArray();
				// The copy is registered before the elements are converted, so a cycle back to
				// this array gets the copy instead of recursing forever.
				done.put(base, copy);
				for (int i = 0; i < array.size(); i++) {
					copy.add(convert(array.get(i)));
				}
				return copy;
			}
			if (base instanceof COSStream) {
				COSStream stream = (COSStream) base;
				org.apache.pdfbox.cos.COSStream copy = new org.apache.pdfbox.cos.COSStream();
				done.put(base, copy);
				COSDictionary dict = stream.getDict();
				for (COSName key : dict.keySet()) {
					// Length is not copied. The encoded bytes are written raw, so the filter
					// entries copied with the dictionary still apply.
					if ("Length".equals(key.stringValue())) { //$NON-NLS-1$
						continue;
					}
					copy.setItem(org.apache.pdfbox.cos.COSName.getPDFName(key.stringValue()),
							convert(dict.get(key)));
				}
				try (OutputStream out = copy.createRawOutputStream()) {
					out.write(stream.getEncodedBytes());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return copy;
			}
			if (base instanceof COSDictionary) {
				COSDictionary dict = (COSDictionary) base;
				org.apache.pdfbox.cos.COSDictionary copy = new org.apache.pdfbox.cos.COSDictionary();
				done.put(base, copy);
				for (COSName key : dict.keySet()) {
					copy.setItem(org.apache.pdfbox.cos.COSName.getPDFName(key.stringValue()),
							convert(dict.get(key)));
				}
				return copy;
			}
			// Types not handled above become COSNull.
			return org.apache.pdfbox.cos.COSNull.NULL;
		}
	}

	/**
	 * Render <code>content</code> with <code>resources</code> for the user space region
	 * <code>bounds</code> to an image of <code>scale</code> pixels per unit.
	 *
	 * @param opaque true for a white background, false for a transparent one
	 */
	public static BufferedImage renderContent(byte[] content, COSDictionary resources,
			Rectangle2D bounds, float scale, boolean opaque) throws IOException {
		try (PDDocument document = new PDDocument()) {
			// The media box is the region itself, so the image covers exactly bounds.
			PDPage page = new PDPage(new PDRectangle((float) bounds.getX(), (float) bounds.getY(),
					(float) bounds.getWidth(), (float) bounds.getHeight()));
			Converter converter = new Converter();
			if (resources != null) {
				page.getCOSObject().setItem(org.apache.pdfbox.cos.COSName.RESOURCES,
						converter.convert(resources));
			}
			org.apache.pdfbox.cos.COSStream stream = document.getDocument().createCOSStream();
			// The content is written unencoded, with no filter.
			try (OutputStream out = stream.createOutputStream()) {
				out.write(content);
			}
			page.getCOSObject().setItem(org.apache.pdfbox.cos.COSName.CONTENTS, stream);
			document.addPage(page);
			PDFRenderer renderer = new PDFRenderer(document);
			// PDFBox may downsample large images for speed.
			renderer.setSubsamplingAllowed(true);
			// scale is pixels per user unit, so a 100 x 50 region at scale 2 gives a 200 x 100
			// image.
			return renderer.renderImage(0, scale, opaque ? ImageType.RGB : ImageType.ARGB);
		}
	}

	/**
	 * @return the scale (pixels per unit) of <code>transform</code>
	 */
	public static float getScale(AffineTransform transform) {
		// The square root of |det| is the geometric mean of the axis scales: scale(2, 3) gives
		// sqrt(6) ≈ 2.45, and a rotation doesn't change it. A singular transform gives 1.
		double det = Math.abs(transform.getDeterminant());
		float scale = (float) Math.sqrt(det);
		return scale <= 0 || Float.isNaN(scale) ? 1f : scale;
	}

	/**
	 * @return <code>scale</code> limited so that <code>bounds</code> gives a reasonable image
	 */
	public static float limitScale(Rectangle2D bounds, float scale) {
		// For example, 1000 x 1000 units at scale 10 is 1e8 pixels, so the scale drops to 10 *
		// sqrt(0.4) ≈ 6.32, giving 4e7 pixels.
		double pixels = bounds.getWidth() * bounds.getHeight() * scale * scale;
		if (pixels > MAX_PIXELS) {
			return (float) (scale * Math.sqrt(MAX_PIXELS / pixels));
		}
		return scale;
	}

	/**
	 * Draw <code>image</code> (rendered for the user space region <code>bounds</code>) onto
	 * <code>gc</code>, whose transformation maps user space.
	 */
	public static void drawImage(IGraphicsContext gc, BufferedImage image, Rectangle2D bounds) {
		AffineTransform saved = gc.getTransform();
		try {
			AffineTransform transform = new AffineTransform(saved);
			// Image rows run downward while user y runs up, so drawing starts at the top left
			// (minX, maxY) and flips y. A 100 x 50 region with a 200 x 100 image scales by 0.5 and
			// -0.5.
			transform.translate(bounds.getMinX(), bounds.getMaxY());
			transform.scale(bounds.getWidth() / image.getWidth(),
					-bounds.getHeight() / image.getHeight());
			gc.setTransform(transform);
			gc.drawImage(new CwtAwtImage(image), 0, 0);
		} finally {
			// The caller's transform is restored even when drawing fails.
			gc.setTransform(saved);
		}
	}

	private PDFBoxTools() {
	}
}
