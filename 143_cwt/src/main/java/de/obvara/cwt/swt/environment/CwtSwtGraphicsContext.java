package de.obvara.cwt.swt.environment;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.environment.IGraphicsEnvironment;
import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.image.ISwtImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.graphics.Transform;

/**
 * An {@link IGraphicsContext} drawing on an SWT {@link GC}. The transformation and clip are kept
 * in AWT terms and applied to the GC for each operation; shapes become SWT paths. SWT resources
 * made on the way are released with {@link #dispose()} (the GC itself belongs to the caller).
 */
public class CwtSwtGraphicsContext implements IGraphicsContext {

	/**
	 * Convert an AWT image to SWT image data (with alpha).
	 */
	public static ImageData toImageData(BufferedImage image) {
		// 24 bit direct colour, with per-pixel alpha set apart from the colour.
		PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, palette);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, (argb >>> 24) & 0xFF);
			}
		}
		return data;
	}

	private Color background = Color.WHITE;

	private Shape clip;

	private final Device device;

	private Color foreground = Color.BLACK;

	private final GC gc;

	private final RenderingHints hints = new RenderingHints(null);

	private final List<Resource> resources = new ArrayList<Resource>();

	private Stroke stroke = new BasicStroke(1);

	private AffineTransform transform = new AffineTransform();

	public CwtSwtGraphicsContext(GC gc, Device device) {
		super();
		this.gc = gc;
		this.device = device;
	}

	/**
	 * The clip is held in device space. The GC transform is therefore set to identity before
	 * clipping and to the user transform after. The other order would transform the clip twice.
	 */
	private void applyState() {
		// SWT's argument order (m11, m12, m21, m22, dx, dy) matches AWT's scaleX, shearY, shearX,
		// scaleY, translateX, translateY.
		Transform swtTransform = new Transform(device, (float) transform.getScaleX(),
				(float) transform.getShearY(), (float) transform.getShearX(),
				(float) transform.getScaleY(), (float) transform.getTranslateX(),
				(float) transform.getTranslateY());
		try {
			gc.setTransform(null);
			if (clip == null) {
				gc.setClipping((Path) null);
			} else {
				Path clipPath = toPath(clip, null);
				try {
					gc.setClipping(clipPath);
				} finally {
					clipPath.dispose();
				}
			}
			gc.setTransform(swtTransform);
		} finally {
			swtTransform.dispose();
		}
		// Antialiasing is on unless the hint is explicitly off, including when it is absent.
		gc.setAntialias(RenderingHints.VALUE_ANTIALIAS_OFF.equals(hints
				.get(RenderingHints.KEY_ANTIALIASING)) ? SWT.OFF : SWT.ON);
		// Other stroke types leave the GC line settings as they were.
		if (stroke instanceof BasicStroke) {
			BasicStroke basic = (BasicStroke) stroke;
			// Widths round to whole pixels, at least 1: 0.4 gives 1 and 2.5 gives 3.
			gc.setLineWidth(Math.max(1, Math.round(basic.getLineWidth())));
			gc.setLineCap(basic.getEndCap() == BasicStroke.CAP_ROUND ? SWT.CAP_ROUND : basic
					.getEndCap() == BasicStroke.CAP_SQUARE ? SWT.CAP_SQUARE : SWT.CAP_FLAT);
			gc.setLineJoin(basic.getLineJoin() == BasicStroke.JOIN_ROUND ? SWT.JOIN_ROUND : basic
					.getLineJoin() == BasicStroke.JOIN_BEVEL ? SWT.JOIN_BEVEL : SWT.JOIN_MITER);
		}
	}

	@Override
	public void clip(Shape shape) {
		// Stored in device space, so later transform changes do not move it. It is intersected
		// with any existing clip.
		Shape transformed = transform.createTransformedShape(shape);
		if (clip == null) {
			clip = transformed;
		} else {
			java.awt.geom.Area area = new java.awt.geom.Area(clip);
			area.intersect(new java.awt.geom.Area(transformed));
			clip = area;
		}
	}

	/**
	 * Release the SWT resources made by this context; the GC stays with its owner.
	 */
	@Override
	public void dispose() {
		// Releases every colour, font and converted image made here, then resets the GC state. The
		// GC itself is not disposed.
		for (Resource resource : resources) {
			if (!resource.isDisposed()) {
				resource.dispose();
			}
		}
		resources.clear();
		gc.setTransform(null);
		gc.setClipping((Path) null);
	}

	@Override
	public void draw(Shape shape) {
		applyState();
		// swtColor makes a new SWT colour on every call; these pile up until dispose.
		gc.setForeground(swtColor(foreground));
		gc.setAlpha(foreground.getAlpha());
		Path path = toPath(shape, null);
		try {
			gc.drawPath(path);
		} finally {
			path.dispose();
			// Alpha is reset in finally so later users of the GC draw opaque.
			gc.setAlpha(255);
		}
	}

	@Override
	public void drawImage(IImage image, float x, float y) {
		applyState();
		Image swtImage;
		// Only images converted here are tracked for disposal. Other types draw themselves through
		// this context, and positions round to whole pixels.
		if (image instanceof ISwtImage) {
			swtImage = ((ISwtImage) image).getImage(device);
		} else if (image instanceof IAwtImage) {
			swtImage = new Image(device, toImageData(((IAwtImage) image).getBufferedImage()));
			resources.add(swtImage);
		} else {
			image.drawGraphics(this, x, y);
			return;
		}
		gc.drawImage(swtImage, Math.round(x), Math.round(y));
	}

	@Override
	public void drawString(String text, float x, float y) {
		applyState();
		gc.setForeground(swtColor(foreground));
		// SWT positions text by its top left corner, the context by the baseline
		int ascent = gc.getFontMetrics().getAscent();
		gc.drawString(text, Math.round(x), Math.round(y) - ascent, true);
	}

	@Override
	public void fill(Shape shape) {
		applyState();
		gc.setBackground(swtColor(background));
		gc.setAlpha(background.getAlpha());
		Path path = toPath(shape, null);
		try {
			gc.fillPath(path);
		} finally {
			path.dispose();
			gc.setAlpha(255);
		}
	}

	@Override
	public void fillDraw(Shape shape) {
		fill(shape);
		draw(shape);
	}

	@Override
	public Shape getClip() {
		// The clip is returned in the current user space. If the transform can't be inverted, the
		// device space clip is returned.
		if (clip == null) {
			return null;
		}
		try {
			return transform.createInverse().createTransformedShape(clip);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return clip;
		}
	}

	public Device getDevice() {
		return device;
	}

	public GC getGc() {
		return gc;
	}

	@Override
	public IGraphicsEnvironment getGraphicsEnvironment() {
		return new IGraphicsEnvironment() {
			@Override
			public double getResolution() {
				// Only the horizontal resolution is reported.
				return device.getDPI().x;
			}
		};
	}

	@Override
	public RenderingHints getRenderingHints() {
		// Copies are returned so callers cannot change this context's state.
		return (RenderingHints) hints.clone();
	}

	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public void rotate(float theta) {
		transform.rotate(theta);
	}

	@Override
	public void scale(float x, float y) {
		transform.scale(x, y);
	}

	@Override
	public void setBackgroundColor(Color color) {
		// A null colour falls back to white for the background and to black for the foreground.
		background = color == null ? Color.WHITE : color;
	}

	@Override
	public void setBackgroundPaint(IPaint paint) {
		// Only plain colours apply; other paints leave the current colour.
		Paint awt = paint.getAwtPaint();
		if (awt instanceof Color) {
			setBackgroundColor((Color) awt);
		}
	}

	/**
	 * @param shape
	 *            in user space; <code>null</code> removes the clip
	 */
	@Override
	public void setClip(Shape shape) {
		// Replaces any clip rather than intersecting with it, transformed by the transform in
		// effect now.
		clip = shape == null ? null : transform.createTransformedShape(shape);
	}

	@Override
	public void setFont(Font font) {
		// The size rounds to whole points, at least 1. Each call makes a new SWT font, which is
		// kept until dispose.
		int style = SWT.NORMAL;
		if (font.isBold()) {
			style |= SWT.BOLD;
		}
		if (font.isItalic()) {
			style |= SWT.ITALIC;
		}
		org.eclipse.swt.graphics.Font swtFont = new org.eclipse.swt.graphics.Font(device,
				font.getFamily(), Math.max(1, Math.round(font.getSize2D())), style);
		resources.add(swtFont);
		gc.setFont(swtFont);
	}

	@Override
	public void setForegroundColor(Color color) {
		foreground = color == null ? Color.BLACK : color;
	}

	@Override
	public void setForegroundPaint(IPaint paint) {
		Paint awt = paint.getAwtPaint();
		if (awt instanceof Color) {
			setForegroundColor((Color) awt);
		}
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map hints) {
		this.hints.clear();
		this.hints.putAll(hints);
	}

	@Override
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * @param transform
	 *            <code>null</code> resets to the identity
	 */
	@Override
	public void setTransform(AffineTransform transform) {
		// Copied so that later changes by the caller do not affect this context.
		this.transform = transform == null ? new AffineTransform() : new AffineTransform(
				transform);
	}

	private org.eclipse.swt.graphics.Color swtColor(Color color) {
		org.eclipse.swt.graphics.Color swt = new org.eclipse.swt.graphics.Color(device,
				color.getRed(), color.getGreen(), color.getBlue());
		resources.add(swt);
		return swt;
	}

	/**
	 * @return <code>shape</code> as an SWT path, transformed by <code>tx</code> if given
	 */
	protected Path toPath(Shape shape, AffineTransform tx) {
		Path path = new Path(device);
		PathIterator iterator = shape.getPathIterator(tx);
		float[] coords = new float[6];
		while (!iterator.isDone()) {
			switch (iterator.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.cubicTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			case PathIterator.SEG_CLOSE:
				path.close();
				break;
			default:
				break;
			}
			iterator.next();
		}
		return path;
	}

	@Override
	public void transform(AffineTransform tx) {
		// tx applies to points before the existing transform.
		transform.concatenate(tx);
	}

	@Override
	public void translate(float x, float y) {
		transform.translate(x, y);
	}

	/**
	 * @return an SWT image for <code>image</code>, for callers that draw on the GC directly
	 */
	public Image toSwtImage(IImage image) {
		// Converted images belong to this context and become unusable after dispose. Unsupported
		// types throw.
		if (image instanceof ISwtImage) {
			return ((ISwtImage) image).getImage(device);
		}
		if (image instanceof IAwtImage) {
			Image swtImage = new Image(device, toImageData(((IAwtImage) image).getBufferedImage()));
			resources.add(swtImage);
			return swtImage;
		}
		throw new IllegalArgumentException("no SWT form for " + image);
	}

}
