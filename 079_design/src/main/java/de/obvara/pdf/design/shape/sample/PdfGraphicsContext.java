/*
 * Implements the graphics context on top of a PDF content stream creator, turning AWT shapes,
 * strokes and colors into path, painting and graphics-state operators. A shape goes through path,
 * which emits the pen moves, followed by one painting operator chosen by draw, fill or fillDraw.
 * Colors and stroke settings are written to the stream at the moment they are set and stay in
 * effect for later paths. Operations with no translation here, such as transforms, clipping, text
 * and images, throw UnsupportedOperationException.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.environment.IGraphicsEnvironment;
import de.obvara.cwt.image.IImage;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.exception.UnreachableCodeError;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Map;

/**
 * A pdf graphics context based on a {@link CSCreator} content stream creator.
 *
 */
public class PdfGraphicsContext implements IGraphicsContext {

	/**
	 * Six floats hold the largest segment PathIterator can report, a cubic with three points.
	 */
	static final private int SEGMENT_SIZE = 6;

	private final CSCreator csCreator;

	/**
	 * Kept for the getters; the color actually in effect is the one last written to the stream.
	 */
	private Color foregroundColor;

	private Color backgroundColor;

	public PdfGraphicsContext(CSCreator csCreator) {
		this.csCreator = csCreator;
	}

	/**
	 * @see IGraphicsContext#clip(Shape)
	 */
	public void clip(Shape s) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#dispose()
	 */
	public void dispose() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#draw(Shape)
	 */
	@Override
	public void draw(Shape s) {
		// Strokes the path without closing it, so a polyline is not joined back to its start.
		path(s);
		csCreator.pathStroke();
	}

	/**
	 * @see IGraphicsContext#drawImage(IImage, float, float)
	 */
	public void drawImage(IImage image, float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#drawString(String, float, float)
	 */
	public void drawString(String text, float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#fill(Shape)
	 */
	@Override
	public void fill(Shape s) {
		path(s);
		// Closing before filling joins the last point to the first; the even-odd rule decides
		// which overlapping areas count as inside.
		csCreator.pathClose();
		csCreator.pathFillEvenOdd();
	}

	/**
	 * @see IGraphicsContext#fillDraw(Shape)
	 */
	@Override
	public void fillDraw(Shape s) {
		path(s);
		csCreator.pathClose();
		// Fills and strokes the same closed path with one operator, both under the even-odd rule.
		csCreator.pathFillStrokeEvenOdd();
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @see IGraphicsContext#getClip()
	 */
	public Shape getClip() {
		throw new UnsupportedOperationException();
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * @see IGraphicsContext#getGraphicsEnvironment()
	 */
	public IGraphicsEnvironment getGraphicsEnvironment() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#getRenderingHints()
	 */
	public RenderingHints getRenderingHints() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#getTransform()
	 */
	public AffineTransform getTransform() {
		throw new UnsupportedOperationException();
	}

	protected void path(Shape s) {
		PathIterator pathIterator = s.getPathIterator(null);
		float[] coords = new float[SEGMENT_SIZE];
		// Segments are emitted in iteration order; SEG_CUBICTO and SEG_CLOSE reach the default
		// branch and throw, so only moves, lines and quadratic curves are accepted.
		while (!pathIterator.isDone()) {
			int type = pathIterator.currentSegment(coords);

			switch (type) {
			case PathIterator.SEG_MOVETO:
				csCreator.penMoveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				csCreator.penLineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				// A quadratic segment reports its control point in coords[0..1] and its end point
				// in coords[2..3]; the control point is passed as both cubic control points.
				csCreator.penCurveToC(coords[0], coords[1], coords[0], coords[1], coords[2],
						coords[3]);
				break;
			default:
				throw new UnsupportedOperationException();
			}
			pathIterator.next();
		}
	}

	/**
	 * @see IGraphicsContext#rotate(float)
	 */
	public void rotate(float theta) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#scale(float, float)
	 */
	public void scale(float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setBackgroundColor(Color)
	 */
	@Override
	public void setBackgroundColor(Color c) {
		backgroundColor = c;
		// The field is updated even for null, but nothing is written, so the fill color set
		// earlier stays in effect in the stream.
		if (c == null) {
			return;
		}
		int rgb = c.getRGB();
		// getRGB packs the color as 0xAARRGGBB; each channel is masked, shifted and scaled to
		// 0..1, e.g. 0x3366CC gives 0.2, 0.4, 0.8, and alpha is dropped.
		csCreator.setNonStrokeColorRGB(((rgb & 0xFF0000) >> 16) / 255f,
				((rgb & 0xFF00) >> 8) / 255f, (rgb & 0xFF) / 255f);
	}

	/**
	 * @see IGraphicsContext#setBackgroundPaint(IPaint)
	 */
	public void setBackgroundPaint(IPaint paint) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setClip(Shape)
	 */
	public void setClip(Shape shape) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setFont(Font)
	 */
	public void setFont(Font font) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setForegroundColor(Color c) {
		foregroundColor = c;
		if (c == null) {
			return;
		}
		int rgb = c.getRGB();
		// Same channel extraction as for the fill color, but written as the stroke color.
		csCreator.setStrokeColorRGB(((rgb & 0xFF0000) >> 16) / 255f,
				((rgb & 0xFF00) >> 8) / 255f, (rgb & 0xFF) / 255f);
	}

	/**
	 * @see IGraphicsContext#setForegroundPaint(IPaint)
	 */
	public void setForegroundPaint(IPaint paint) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setRenderingHint(RenderingHints.Key, Object)
	 */
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setRenderingHints(Map)
	 */
	public void setRenderingHints(Map hints) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#setStroke(Stroke)
	 */
	@Override
	public void setStroke(Stroke s) {
		if (!(s instanceof BasicStroke)) {
			throw new UnsupportedOperationException();
		}
		BasicStroke basicStroke = (BasicStroke) s;
		float lineWidth = basicStroke.getLineWidth();
		// Only width, cap and join are transferred; the stroke's miter limit and dash pattern are
		// not written.
		csCreator.setLineWidth(lineWidth);
		
		switch (basicStroke.getEndCap()) {
		case BasicStroke.CAP_BUTT:
			// PDF line cap codes: 0 butt, 1 round, 2 projecting square.
			csCreator.setLineCap(0);
			break;
		case BasicStroke.CAP_ROUND:
			csCreator.setLineCap(1);

			break;
		case BasicStroke.CAP_SQUARE:
			csCreator.setLineCap(2);

			break;
		default:
			// BasicStroke's constructor rejects other cap and join values, so neither default
			// branch is expected to run.
			throw new UnreachableCodeError();
		}
		switch (basicStroke.getLineJoin()) {
		case BasicStroke.JOIN_MITER:
			// PDF line join codes: 0 miter, 1 round, 2 bevel.
			csCreator.setLineJoin(0);

			break;
		case BasicStroke.JOIN_ROUND:
			csCreator.setLineJoin(1);

			break;
		case BasicStroke.JOIN_BEVEL:
			csCreator.setLineJoin(2);

			break;
		default:
			throw new UnreachableCodeError();
		}
	}

	/**
	 * @see IGraphicsContext#setTransform(AffineTransform)
	 */
	public void setTransform(AffineTransform transform) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#transform(AffineTransform)
	 */
	public void transform(AffineTransform transform) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see IGraphicsContext#translate(float, float)
	 */
	public void translate(float x, float y) {
		throw new UnsupportedOperationException();
	}

}
