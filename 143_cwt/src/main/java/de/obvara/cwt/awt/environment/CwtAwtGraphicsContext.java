package de.obvara.cwt.awt.environment;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.common.IPaint;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.environment.IGraphicsEnvironment;
import de.obvara.cwt.image.IImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.util.Map;

/**
 * An {@link IGraphicsContext} drawing on an AWT {@link Graphics2D}.
 */
public class CwtAwtGraphicsContext implements IGraphicsContext {

	/**
	 * White is only a default. It is replaced by the graphics background in the constructor when
	 * that background is not null.
	 */
	private Paint background = Color.WHITE;

	/**
	 * Black is only a default. It is replaced by the graphics colour in the constructor when that
	 * colour is not null.
	 */
	private Paint foreground = Color.BLACK;

	private final Graphics2D graphics;

	private final IGraphicsEnvironment environment = new IGraphicsEnvironment() {
		@Override
		public double getResolution() {
			try {
				// Asked on every call. Without a display this throws, hence the fallback of 72.
				return Toolkit.getDefaultToolkit().getScreenResolution();
			} catch (Exception e) {
				// headless
				return 72;
			}
		}
	};

	public CwtAwtGraphicsContext(Graphics2D graphics) {
		super();
		this.graphics = graphics;
		if (graphics.getColor() != null) {
			foreground = graphics.getColor();
		}
		if (graphics.getBackground() != null) {
			background = graphics.getBackground();
		}
	}

	@Override
	public void clip(Shape shape) {
		graphics.clip(shape);
	}

	@Override
	public void dispose() {
		graphics.dispose();
	}

	@Override
	public void draw(Shape shape) {
		// The paint is reset before each draw because fill leaves the background paint on the
		// graphics.
		graphics.setPaint(foreground);
		graphics.draw(shape);
	}

	@Override
	public void drawImage(IImage image, float x, float y) {
		if (image instanceof IAwtImage) {
			// The translation is passed as a transform. It combines with the current transform of
			// the graphics.
			graphics.drawImage(((IAwtImage) image).getBufferedImage(),
					AffineTransform.getTranslateInstance(x, y), null);
		} else {
			// the image knows how to draw itself with primitives or to convert
			image.drawGraphics(this, x, y);
		}
	}

	@Override
	public void drawString(String text, float x, float y) {
		graphics.setPaint(foreground);
		graphics.drawString(text, x, y);
	}

	@Override
	public void fill(Shape shape) {
		// Fills use the background paint, not the current colour of the graphics.
		graphics.setPaint(background);
		graphics.fill(shape);
	}

	@Override
	public void fillDraw(Shape shape) {
		// The fill comes first so the outline stays on top.
		fill(shape);
		draw(shape);
	}

	@Override
	public Shape getClip() {
		return graphics.getClip();
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	@Override
	public IGraphicsEnvironment getGraphicsEnvironment() {
		return environment;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return graphics.getRenderingHints();
	}

	@Override
	public AffineTransform getTransform() {
		return graphics.getTransform();
	}

	@Override
	public void rotate(float theta) {
		graphics.rotate(theta);
	}

	@Override
	public void scale(float x, float y) {
		graphics.scale(x, y);
	}

	@Override
	public void setBackgroundColor(Color color) {
		background = color;
		// Also set on the graphics, whose clearRect uses it.
		graphics.setBackground(color);
	}

	@Override
	public void setBackgroundPaint(IPaint paint) {
		// Only the field changes. The graphics picks up the paint at the next fill.
		background = paint.getAwtPaint();
	}

	@Override
	public void setClip(Shape shape) {
		graphics.setClip(shape);
	}

	@Override
	public void setFont(Font font) {
		graphics.setFont(font);
	}

	@Override
	public void setForegroundColor(Color color) {
		foreground = color;
		graphics.setColor(color);
	}

	@Override
	public void setForegroundPaint(IPaint paint) {
		// Only the field changes. getColor of the graphics keeps the old colour.
		foreground = paint.getAwtPaint();
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		graphics.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map hints) {
		graphics.setRenderingHints(hints);
	}

	@Override
	public void setStroke(Stroke stroke) {
		graphics.setStroke(stroke);
	}

	@Override
	public void setTransform(AffineTransform transform) {
		graphics.setTransform(transform);
	}

	@Override
	public void transform(AffineTransform transform) {
		graphics.transform(transform);
	}

	@Override
	public void translate(float x, float y) {
		// Widened to double to reach the subpixel translate, since the int overload would
		// truncate.
		graphics.translate((double) x, (double) y);
	}

}
