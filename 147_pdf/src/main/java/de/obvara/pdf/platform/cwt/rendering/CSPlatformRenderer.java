package de.obvara.pdf.platform.cwt.rendering;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.rendering.PDFBoxTools;

/**
 * Renders a content stream onto a platform graphics context, whose transformation maps the
 * user space of the content. The operations are collected first (forms are drawn in place,
 * so subclasses see each nested Do in {@link #render_Do(CSOperation)}); the collected content
 * is rasterized (by PDFBox) at the resolution of the graphics context and drawn.
 * <p>
 * The region rendered is the one set with {@link #setBounds(Rectangle2D)}, else the clip of the
 * graphics context, else the extent of what the content draws.
 */
public class CSPlatformRenderer extends CSDeviceBasedInterpreter {

	/**
	 * Collects the operations into one stream with all resources in one dictionary; forms are
	 * drawn in place. Keeps the extent of what is drawn.
	 */
	protected static class Recorder extends CSCreator {

		/**
		 * Only transforms seen by this recorder are tracked, starting at identity, so the extent
		 * is in the initial user space.
		 */
		private AffineTransform ctm = new AffineTransform();

		private final Deque<AffineTransform> ctmStack = new ArrayDeque<AffineTransform>();

		private Rectangle2D extent;

		private float fontSize;

		private AffineTransform textMatrix = new AffineTransform();

		protected Recorder() {
			super(PDResources.META.createNew(), true);
		}

		/**
		 * The point is mapped by the CTM, and the first point starts a zero-size extent.
		 */
		protected void add(double x, double y) {
			Point2D p = ctm.transform(new Point2D.Double(x, y), null);
			if (extent == null) {
				extent = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
			} else {
				extent.add(p);
			}
		}

		@Override
		public void doXObject(COSName name, PDObject xobject) {
			if (xobject instanceof PDForm) {
				PDForm form = (PDForm) xobject;
				// State is saved before the form matrix and the bbox clip, so restoreState in
				// finally undoes both, also when the form fails.
				saveState();
				try {
					CDSMatrix matrix = form.getMatrix();
					if (matrix != null) {
						AffineTransform m = matrix.toTransform();
						// These follow the operand order of cm: a=scaleX, b=shearY, c=shearX,
						// d=scaleY, with e and f as the translation.
						transform((float) m.getScaleX(), (float) m.getShearY(), (float) m.getShearX(),
								(float) m.getScaleY(), (float) m.getTranslateX(),
								(float) m.getTranslateY());
					}
					CDSRectangle bbox = form.getBoundingBox();
					if (bbox != null) {
						Rectangle2D box = bbox.toNormalizedRectangle();
						// Calling super skips this class's extent tracking, so the clip box
						// doesn't widen the extent.
						super.penRectangle((float) box.getX(), (float) box.getY(),
								(float) box.getWidth(), (float) box.getHeight());
						pathClipNonZero();
						pathEnd();
					}
					if (getInterpreter() != null) {
						// The form's operations are recorded in place, with the form's resources,
						// through the same interpreter.
						getInterpreter().process(form.getContentStream(), form.getResources());
					}
				} catch (CSException e) {
					// a broken form is left out
				} finally {
					restoreState();
				}
				return;
			}
			// Image XObjects fill the unit square of user space. All four corners are added
			// because the CTM may rotate or shear that square.
			add(0, 0);
			add(1, 1);
			add(0, 1);
			add(1, 0);
			super.doXObject(name, xobject);
		}

		/**
		 * @return the extent of what was drawn in the initial user space, <code>null</code> if
		 *         nothing was drawn
		 */
		public Rectangle2D getExtent() {
			return extent;
		}

		@Override
		public void inlineImage(COSDictionary dict, byte[] data) {
			add(0, 0);
			add(1, 1);
			super.inlineImage(dict, data);
		}

		@Override
		public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3) {
			// Control points are added too. A curve stays inside the hull of its control points,
			// so the extent may be larger than the curve but never smaller.
			add(x1, y1);
			add(x2, y2);
			add(x3, y3);
			super.penCurveToC(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public void penCurveToV(float x2, float y2, float x3, float y3) {
			add(x2, y2);
			add(x3, y3);
			super.penCurveToV(x2, y2, x3, y3);
		}

		@Override
		public void penCurveToY(float x1, float y1, float x3, float y3) {
			add(x1, y1);
			add(x3, y3);
			super.penCurveToY(x1, y1, x3, y3);
		}

		@Override
		public void penLineTo(float x, float y) {
			add(x, y);
			super.penLineTo(x, y);
		}

		@Override
		public void penMoveTo(float x, float y) {
			add(x, y);
			super.penMoveTo(x, y);
		}

		@Override
		public void penRectangle(float x, float y, float w, float h) {
			add(x, y);
			add(x + w, y + h);
			super.penRectangle(x, y, w, h);
		}

		@Override
		public void restoreState() {
			if (!ctmStack.isEmpty()) {
				ctm = ctmStack.pop();
			}
			super.restoreState();
		}

		@Override
		public void saveState() {
			// A copy is pushed because concatenate changes ctm in place.
			ctmStack.push(new AffineTransform(ctm));
			super.saveState();
		}

		@Override
		public void textMove(float tx, float ty) {
			// The offsets are in the current text space, hence translate rather than adding to the
			// translation.
			textMatrix.translate(tx, ty);
			super.textMove(tx, ty);
		}

		@Override
		public void textLineMove(float tx, float ty) {
			textMatrix.translate(tx, ty);
			super.textLineMove(tx, ty);
		}

		@Override
		public void textBegin() {
			textMatrix = new AffineTransform();
			super.textBegin();
		}

		@Override
		public void textSetFont(COSName name, PDFont font, float size) {
			fontSize = size;
			super.textSetFont(name, font, size);
		}

		@Override
		public void textSetTransform(float a, float b, float c, float d, float e, float f) {
			textMatrix = new AffineTransform(a, b, c, d, e, f);
			super.textSetTransform(a, b, c, d, e, f);
		}

		@Override
		public void textShow(byte[] text, int offset, int length) {
			addText(length);
			super.textShow(text, offset, length);
		}

		@Override
		public void textShowArray(COSArray array) {
			// This guesses 4 characters per array element.
			addText(array.size() * 4);
			super.textShowArray(array);
		}

		/**
		 * This gives a rough box for text at the text origin: from size/4 below the baseline to
		 * size above it, with 0.6 * size per character. At size 12 with 10 characters, x runs from
		 * 0 to 72 and y from -3 to 12. Shown text does not advance the text matrix.
		 */
		protected void addText(int length) {
			Point2D p = textMatrix.transform(new Point2D.Double(0, 0), null);
			double size = Math.abs(fontSize * textMatrix.getScaleY());
			add(p.getX(), p.getY() - size / 4);
			add(p.getX() + length * size * 0.6, p.getY() + size);
		}

		@Override
		public void transform(float a, float b, float c, float d, float e, float f) {
			// The new matrix is applied before the old CTM, as cm does.
			ctm.concatenate(new AffineTransform(a, b, c, d, e, f));
			super.transform(a, b, c, d, e, f);
		}
	}

	private Rectangle2D bounds;

	/**
	 * This is the nesting level of process calls, so only the outermost content rasterizes.
	 */
	private int depth;

	private final IGraphicsContext graphicsContext;

	private boolean opaque;

	public CSPlatformRenderer(Map options, IGraphicsContext graphicsContext) {
		super(options, new Recorder());
		this.graphicsContext = graphicsContext;
	}

	/**
	 * @return the region rendered, <code>null</code> if not set
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * @return the graphics context drawn on
	 */
	public IGraphicsContext getGraphicsContext() {
		return graphicsContext;
	}

	protected Recorder getRecorder() {
		return (Recorder) getDevice();
	}

	/**
	 * @return true if the region gets a white background
	 */
	public boolean isOpaque() {
		return opaque;
	}

	@Override
	public void process(CSContent content, PDResources resources) throws CSException {
		depth++;
		try {
			super.process(content, resources);
		} finally {
			depth--;
		}
		// This is reached only when the content finished without an exception; nested form content
		// never rasterizes.
		if (depth == 0) {
			rasterize();
		}
	}

	@Override
	protected void process(CSOperation operation) throws CSException {
		// Do goes through render_Do so that subclasses see each XObject, nested ones included.
		if (operation.matchesOperator(CSOperators.CSO_Do)) {
			render_Do(operation);
		} else {
			super.process(operation);
		}
	}

	/**
	 * Draw what was collected onto the graphics context.
	 */
	protected void rasterize() throws CSException {
		Recorder recorder = getRecorder();
		// The recorder is flushed first, so pending operations are in the content read below.
		recorder.flush();
		Rectangle2D region = bounds;
		Shape clip = graphicsContext.getClip();
		// The region is the bounds cut to the clip, else the clip bounds, else the drawn extent.
		// Bounds that don't meet the clip draw nothing.
		if (region == null) {
			region = clip != null ? clip.getBounds2D() : recorder.getExtent();
		} else if (clip != null) {
			Rectangle2D clipBounds = clip.getBounds2D();
			if (!clipBounds.intersects(region)) {
				return;
			}
			region = region.createIntersection(clipBounds);
		}
		// A missing region (nothing was drawn) or an empty one draws nothing.
		if (region == null || region.getWidth() <= 0 || region.getHeight() <= 0) {
			return;
		}
		// Pixels per user unit come from the device transform, capped so the image stays within
		// MAX_PIXELS.
		float scale = PDFBoxTools.limitScale(region,
				PDFBoxTools.getScale(graphicsContext.getTransform()));
		try {
			BufferedImage image = PDFBoxTools.renderContent(recorder.getContent().toByteArray(),
					recorder.getResources().cosGetDict(), region, scale, opaque);
			PDFBoxTools.drawImage(graphicsContext, image, region);
		} catch (IOException | RuntimeException e) {
			throw new CSException("rendering failed", e); //$NON-NLS-1$
		}
	}

	/**
	 * Perform a "Do" operation (an XObject); forms are drawn in place.
	 */
	protected void render_Do(CSOperation operation) throws CSException {
		super.process(operation);
	}

	/**
	 * Set the region (user space) to render.
	 */
	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Give the region a white background (for pages).
	 */
	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}
}
