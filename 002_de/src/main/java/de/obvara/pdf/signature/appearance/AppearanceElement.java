package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.awt.geom.Rectangle2D;

/**
 * An element of a signature appearance (text block, image) that is placed into a box of the
 * appearance according to its {@link LayoutOptions}: aligned horizontally and vertically, and
 * scaled when it is too big or too small for the box, as the options say.
 */
public abstract class AppearanceElement {

	private final LayoutOptions layoutOptions;

	protected AppearanceElement(LayoutOptions layoutOptions) {
		super();
		this.layoutOptions = layoutOptions == null ? new LayoutOptions()
				: layoutOptions;
	}

	/**
	 * @return The natural size of the element, in unscaled units.
	 */
	public abstract Rectangle2D getBoundingBox();

	public LayoutOptions getLayoutOptions() {
		return layoutOptions;
	}

	/**
	 * The scale factors (x, y) for placing the element into bounds.
	 */
	protected double[] getScale(Rectangle2D bounds) {
		Rectangle2D box = getBoundingBox();
		double sx = 1;
		double sy = 1;
		// A missing or empty box keeps both factors at 1, which also keeps the divisions below
		// from dividing by zero.
		if (box == null || box.getWidth() <= 0 || box.getHeight() <= 0) {
			return new double[] { sx, sy };
		}
		double fx = bounds.getWidth() / box.getWidth();
		double fy = bounds.getHeight() / box.getHeight();
		EnumScaleWhen scaleWhen = getLayoutOptions().getScaleWhen();
		// The element is too big when either side overflows, but too small only when both sides
		// have room: a 200x50 box in 100x100 bounds gives fx 0.5 and fy 2, so it is too big and
		// not too small.
		boolean tooBig = fx < 1 || fy < 1;
		boolean tooSmall = fx > 1 && fy > 1;
		boolean scale = scaleWhen == EnumScaleWhen.ALWAYS
				|| (scaleWhen == EnumScaleWhen.TOOBIG && tooBig)
				|| (scaleWhen == EnumScaleWhen.TOOSMALL && tooSmall);
		if (scale) {
			if (getLayoutOptions().isScaleProportional()) {
				// The smaller factor makes both sides fit: fx 0.5 and fy 2 give 0.5 on both axes.
				double f = Math.min(fx, fy);
				sx = f;
				sy = f;
			} else {
				sx = fx;
				sy = fy;
			}
		}
		return new double[] { sx, sy };
	}

	/**
	 * The box the element takes when placed into bounds: its bounding box scaled as the layout
	 * options say and aligned within bounds. An empty bounds gives the element's smallest box.
	 */
	public Rectangle2D getScaledBoundingBox(Rectangle2D bounds) {
		Rectangle2D box = getBoundingBox();
		if (box == null) {
			// Without a bounding box the element takes no room, at the origin of bounds.
			return new Rectangle2D.Double(bounds.getX(), bounds.getY(), 0, 0);
		}
		double[] scale = getScale(bounds);
		double width = box.getWidth() * scale[0];
		double height = box.getHeight() * scale[1];
		double x = bounds.getX();
		double y = bounds.getY();
		EnumHAlign hAlign = getLayoutOptions().getHorizontalAlignment();
		if (hAlign == EnumHAlign.CENTER) {
			x += (bounds.getWidth() - width) / 2;
		} else if (hAlign == EnumHAlign.RIGHT) {
			x += bounds.getWidth() - width;
		}
		EnumVAlign vAlign = getLayoutOptions().getVerticalAlignment();
		if (vAlign == EnumVAlign.CENTER) {
			y += (bounds.getHeight() - height) / 2;
		} else if (vAlign == EnumVAlign.TOP) {
			// TOP adds all the spare height, so y counts upward here.
			y += bounds.getHeight() - height;
		}
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Draw the element into bounds.
	 */
	public abstract void writeOn(ICSDevice device, Rectangle2D bounds);

	/**
	 * Write the transformation that maps the element's bounding box onto its place in bounds.
	 */
	protected void writeTransformOn(ICSDevice device, Rectangle2D bounds) {
		Rectangle2D box = getBoundingBox();
		if (box == null) {
			return;
		}
		Rectangle2D target = getScaledBoundingBox(bounds);
		double[] scale = getScale(bounds);
		// The box origin is scaled along with the box, so tx moves it onto the target: box x 10,
		// scale 0.5 and target x 40 give tx 35.
		double tx = target.getX() - box.getX() * scale[0];
		double ty = target.getY() - box.getY() * scale[1];
		device.transform((float) scale[0], 0, 0, (float) scale[1], (float) tx,
				(float) ty);
	}
}
