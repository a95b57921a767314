package de.obvara.pdf.platform.cwt.environment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Map;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.environment.IGraphicsEnvironment;
import de.obvara.cwt.image.IImage;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;

/**
 * A graphics context writing PDF content to a {@link CSCreator}. Its transformation maps the
 * coordinates of the drawing calls to the user space of the content (shapes are written
 * transformed). Outlines use the foreground color, areas the background color.
 */
public class PdfGraphicsContext implements IGraphicsContext {

	private Color backgroundColor;

	private Shape clip;

	private final CSCreator creator;

	private Font font;

	private final Map<String, PDFont> fonts = new java.util.HashMap<String, PDFont>();

	private Color foregroundColor;

	private final RenderingHints renderingHints = new RenderingHints(null);

	private Stroke stroke = new BasicStroke(1f);

	private AffineTransform transform;

	public PdfGraphicsContext(CSCreator creator) {
		this(creator, new AffineTransform());
	}

	public PdfGraphicsContext(CSCreator creator, AffineTransform transform) {
		this.creator = creator;
		this.transform = new AffineTransform(transform);
	}

	@Override
	public void clip(Shape shape) {
		Shape transformed = transform.createTransformedShape(shape);
		path(transformed);
		if (transformed.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD) {
			creator.pathClipEvenOdd();
		} else {
			creator.pathClipNonZero();
		}
		// W and W* need a painting operator after them. pathEnd ends the path unpainted, leaving
		// only the clip.
		creator.pathEnd();
		// The PDF clip intersects with the earlier one, yet only the newest shape is kept here, in
		// drawing coordinates.
		clip = shape;
	}

	@Override
	public void dispose() {
		creator.flush();
	}

	@Override
	public void draw(Shape shape) {
		// Written before the path, since PDF allows no graphics state operators between path
		// construction and painting.
		writeStroke();
		path(transform.createTransformedShape(shape));
		creator.pathStroke();
	}

	@Override
	public void drawImage(IImage image, float x, float y) {
		if (!(image instanceof IAwtImage)) {
			image.drawGraphics(this, x, y);
			return;
		}
		PDImage pdImage = new ImageConverterAwt2Pdf(((IAwtImage) image).getBufferedImage())
				.getPDImage();
		AffineTransform placement = new AffineTransform(transform);
		// the lower left corner of the image at (x, y)
		placement.translate(x, y);
		// The image fills the unit square; the width and negative height size and flip it. A 100 x
		// 50 image at (10, 20) puts corner (0, 1) at (10, -30).
		placement.scale(image.getWidth(), -image.getHeight());
		creator.saveState();
		// The cm operands a b c d e f are m00 m10 m01 m11 m02 m12 of the transform.
		creator.transform((float) placement.getScaleX(), (float) placement.getShearY(),
				(float) placement.getShearX(), (float) placement.getScaleY(),
				(float) placement.getTranslateX(), (float) placement.getTranslateY());
		creator.doXObject(null, pdImage);
		creator.restoreState();
	}

	@Override
	public void drawString(String text, float x, float y) {
		Font current = font == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : font;
		// One built-in font per standard name, at most 12, is made and reused across calls.
		PDFont pdFont = fonts.computeIfAbsent(getStandardFontName(current),
				PDFontTools::createBuiltinFont);
		creator.saveState();
		// Set inside the saved state, so the fill color set before is back in effect after the
		// text.
		if (foregroundColor != null) {
			// text is filled
			writeColor(foregroundColor, true);
		}
		AffineTransform tm = new AffineTransform(transform);
		tm.translate(x, y);
		// the drawing coordinates run downwards
		tm.scale(1, -1);
		creator.textBegin();
		// The size goes into the font operator and the transform into the text matrix.
		creator.textSetFont(null, pdFont, current.getSize2D());
		creator.textSetTransform((float) tm.getScaleX(), (float) tm.getShearY(),
				(float) tm.getShearX(), (float) tm.getScaleY(), (float) tm.getTranslateX(),
				(float) tm.getTranslateY());
		creator.textShow(text);
		creator.textEnd();
		creator.restoreState();
	}

	@Override
	public void fill(Shape shape) {
		// Fills with the fill color last written, normally the background color; the shape's
		// winding rule picks the operator.
		Shape transformed = transform.createTransformedShape(shape);
		path(transformed);
		if (transformed.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD) {
			creator.pathFillEvenOdd();
		} else {
			creator.pathFillNonZero();
		}
	}

	@Override
	public void fillDraw(Shape shape) {
		writeStroke();
		Shape transformed = transform.createTransformedShape(shape);
		path(transformed);
		if (transformed.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD) {
			creator.pathFillStrokeEvenOdd();
		} else {
			creator.pathFillStrokeNonZero();
		}
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public Shape getClip() {
		return clip;
	}

	/**
	 * @return the content stream creator written to
	 */
	public CSCreator getCreator() {
		return creator;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	@Override
	public IGraphicsEnvironment getGraphicsEnvironment() {
		return null;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return renderingHints;
	}

	/**
	 * && binds before ||, so "Serif" gives Times, "SansSerif" Helvetica and "Monospaced" Courier.
	 * Other families fall back to Helvetica.
	 */
	protected String getStandardFontName(Font awtFont) {
		String family = awtFont.getFamily().toLowerCase();
		boolean bold = awtFont.isBold();
		boolean italic = awtFont.isItalic();
		if (family.contains("mono") || family.contains("courier")) { //$NON-NLS-1$ //$NON-NLS-2$
			return bold ? (italic ? PDFontType1.FONT_Courier_BoldOblique : PDFontType1.FONT_Courier_Bold)
					: (italic ? PDFontType1.FONT_Courier_Oblique : PDFontType1.FONT_Courier);
		}
		if (family.contains("serif") && !family.contains("sans") || family.contains("times")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return bold ? (italic ? PDFontType1.FONT_Times_BoldItalic : PDFontType1.FONT_Times_Bold)
					: (italic ? PDFontType1.FONT_Times_Italic : PDFontType1.FONT_Times_Roman);
		}
		return bold ? (italic ? PDFontType1.FONT_Helvetica_BoldOblique : PDFontType1.FONT_Helvetica_Bold)
				: (italic ? PDFontType1.FONT_Helvetica_Oblique : PDFontType1.FONT_Helvetica);
	}

	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	protected void path(Shape shape) {
		PathIterator iterator = shape.getPathIterator(null);
		float[] coords = new float[6];
		float lastX = 0;
		float lastY = 0;
		while (!iterator.isDone()) {
			switch (iterator.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				creator.penMoveTo(coords[0], coords[1]);
				lastX = coords[0];
				lastY = coords[1];
				break;
			case PathIterator.SEG_LINETO:
				creator.penLineTo(coords[0], coords[1]);
				lastX = coords[0];
				lastY = coords[1];
				break;
			// From (0, 0) to (6, 0) with control (3, 3), the cubic controls are (2, 2) and (4, 2).
			case PathIterator.SEG_QUADTO:
				// the cubic control points lie two thirds of the way to the quadratic one
				creator.penCurveToC(lastX + 2f / 3f * (coords[0] - lastX),
						lastY + 2f / 3f * (coords[1] - lastY),
						coords[2] + 2f / 3f * (coords[0] - coords[2]),
						coords[3] + 2f / 3f * (coords[1] - coords[3]), coords[2], coords[3]);
				lastX = coords[2];
				lastY = coords[3];
				break;
			case PathIterator.SEG_CUBICTO:
				creator.penCurveToC(coords[0], coords[1], coords[2], coords[3], coords[4],
						coords[5]);
				lastX = coords[4];
				lastY = coords[5];
				break;
			case PathIterator.SEG_CLOSE:
				creator.pathClose();
				break;
			default:
				break;
			}
			iterator.next();
		}
	}

	@Override
	public void rotate(float theta) {
		// Only the transform held here changes; nothing is written, and later shapes are
		// transformed before writing.
		transform.rotate(theta);
	}

	@Override
	public void scale(float x, float y) {
		transform.scale(x, y);
	}

	@Override
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		// Null clears the field, but the color last written stays in effect in the content.
		if (color != null) {
			writeColor(color, true);
		}
	}

	@Override
	public void setBackgroundPaint(IPaint paint) {
		if (paint != null && paint.getAwtPaint() instanceof Color) {
			setBackgroundColor((Color) paint.getAwtPaint());
		}
	}

	/**
	 * A null shape is ignored, so the clip is not reset.
	 */
	@Override
	public void setClip(Shape shape) {
		// a PDF clip can only be narrowed
		if (shape != null) {
			clip(shape);
		}
	}

	@Override
	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public void setForegroundColor(Color color) {
		foregroundColor = color;
		if (color != null) {
			writeColor(color, false);
		}
	}

	@Override
	public void setForegroundPaint(IPaint paint) {
		if (paint != null && paint.getAwtPaint() instanceof Color) {
			setForegroundColor((Color) paint.getAwtPaint());
		}
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		// Hints are only stored; nothing in this class writes them to the content.
		renderingHints.put(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map hints) {
		renderingHints.clear();
		if (hints != null) {
			renderingHints.putAll(hints);
		}
	}

	@Override
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	@Override
	public void setTransform(AffineTransform transform) {
		this.transform = new AffineTransform(transform);
	}

	@Override
	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	@Override
	public void translate(float x, float y) {
		transform.translate(x, y);
	}

	protected void writeColor(Color color, boolean fill) {
		// These are sRGB components; alpha is dropped.
		float[] rgb = color.getRGBColorComponents(null);
		if (fill) {
			creator.setNonStrokeColorRGB(rgb[0], rgb[1], rgb[2]);
		} else {
			creator.setStrokeColorRGB(rgb[0], rgb[1], rgb[2]);
		}
	}

	protected void writeStroke() {
		if (!(stroke instanceof BasicStroke)) {
			return;
		}
		BasicStroke basic = (BasicStroke) stroke;
		// Paths are transformed before writing but the width is not, so it is scaled by the square
		// root of the determinant: scale(2, 2) and scale(4, 1) both give 2. A singular transform
		// leaves the width unscaled.
		float scale = (float) Math.sqrt(Math.abs(transform.getDeterminant()));
		creator.setLineWidth(basic.getLineWidth() * (scale == 0 ? 1 : scale));
		// Cap and join map to the PDF values 0 butt/miter, 1 round and 2 square/bevel. Dash and
		// miter limit are not written.
		switch (basic.getEndCap()) {
		case BasicStroke.CAP_ROUND:
			creator.setLineCap(1);
			break;
		case BasicStroke.CAP_SQUARE:
			creator.setLineCap(2);
			break;
		default:
			creator.setLineCap(0);
			break;
		}
		switch (basic.getLineJoin()) {
		case BasicStroke.JOIN_ROUND:
			creator.setLineJoin(1);
			break;
		case BasicStroke.JOIN_BEVEL:
			creator.setLineJoin(2);
			break;
		default:
			creator.setLineJoin(0);
			break;
		}
	}
}
