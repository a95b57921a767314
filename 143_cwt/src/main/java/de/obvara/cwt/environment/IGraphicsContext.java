package de.obvara.cwt.environment;

import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.image.IImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Map;

/**
 * A toolkit independent drawing surface (AWT, SWT or PDF content). Outlines are stroked with the
 * foreground color, areas are filled with the background color.
 */
public interface IGraphicsContext {

	/**
	 * Intersect the current clip with <code>shape</code>.
	 */
	public void clip(Shape shape);

	/**
	 * Release the resources of this context.
	 */
	public void dispose();

	/**
	 * Stroke the outline of <code>shape</code> with the foreground color.
	 */
	public void draw(Shape shape);

	/**
	 * Draw <code>image</code> with its upper left corner at (x, y).
	 */
	public void drawImage(IImage image, float x, float y);

	/**
	 * Draw <code>text</code> in the current font and foreground color, with the baseline starting
	 * at (x, y).
	 */
	public void drawString(String text, float x, float y);

	/**
	 * Fill <code>shape</code> with the background color.
	 */
	public void fill(Shape shape);

	/**
	 * Fill <code>shape</code> with the background color and stroke its outline with the
	 * foreground color.
	 */
	public void fillDraw(Shape shape);

	public Shape getClip();

	/**
	 * The device drawn on, which gives its resolution.
	 */
	public IGraphicsEnvironment getGraphicsEnvironment();

	public RenderingHints getRenderingHints();

	/**
	 * @return a copy of the current transformation
	 */
	public AffineTransform getTransform();

	public void rotate(float theta);

	public void scale(float x, float y);

	/**
	 * Sets the fill used by fill and fillDraw.
	 */
	public void setBackgroundColor(Color color);

	public void setBackgroundPaint(IPaint paint);

	/**
	 * Replaces the clip, unlike clip, which intersects with it.
	 */
	public void setClip(Shape shape);

	public void setFont(Font font);

	/**
	 * Sets the color used by draw, drawString and the outline of fillDraw.
	 */
	public void setForegroundColor(Color color);

	public void setForegroundPaint(IPaint paint);

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue);

	public void setRenderingHints(Map hints);

	public void setStroke(Stroke stroke);

	/**
	 * Replaces the transformation, unlike transform, which concatenates to it.
	 */
	public void setTransform(AffineTransform transform);

	/**
	 * Concatenate <code>transform</code> to the current transformation.
	 */
	public void transform(AffineTransform transform);

	public void translate(float x, float y);

}
