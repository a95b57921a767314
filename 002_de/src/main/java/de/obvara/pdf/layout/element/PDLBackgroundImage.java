package de.obvara.pdf.layout.element;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.html.parser.CSSPosition;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import java.awt.geom.Rectangle2D;

/**
 * A background image that covers a rectangle (the page or a pad area) without taking space in the
 * text flow. The image is scaled by {@link EnumScale} (when {@link EnumScaleMode} allows it),
 * placed by a {@link CSSPosition} and repeated by {@link EnumRepeat}.
 */
public class PDLBackgroundImage extends PDLImage {

	/**
	 * How the image is repeated: "repeat" (both directions), "repeat-x", "repeat-y" or
	 * "no-repeat".
	 */
	public static class EnumRepeat extends EnumItem {
		public static final EnumMeta<EnumRepeat> META = getMeta(EnumRepeat.class);

		public static final EnumRepeat REPEAT = new EnumRepeat("repeat"); //$NON-NLS-1$

		public static final EnumRepeat REPEAT_X = new EnumRepeat("repeat-x"); //$NON-NLS-1$

		public static final EnumRepeat REPEAT_Y = new EnumRepeat("repeat-y"); //$NON-NLS-1$

		public static final EnumRepeat NO_REPEAT = new EnumRepeat("no-repeat"); //$NON-NLS-1$

		protected EnumRepeat(String id) {
			super(id);
		}
	}

	/**
	 * How the image is scaled to the bounds: "none" (natural size), "fit" (as large as possible
	 * keeping the aspect ratio, fully visible), "fill" (keeping the aspect ratio, covering the
	 * bounds) or "stretch" (to the bounds).
	 */
	public static class EnumScale extends EnumItem {
		public static final EnumMeta<EnumScale> META = getMeta(EnumScale.class);

		public static final EnumScale NONE = new EnumScale("none"); //$NON-NLS-1$

		public static final EnumScale FIT = new EnumScale("fit"); //$NON-NLS-1$

		public static final EnumScale FILL = new EnumScale("fill"); //$NON-NLS-1$

		public static final EnumScale STRETCH = new EnumScale("stretch"); //$NON-NLS-1$

		protected EnumScale(String id) {
			super(id);
		}
	}

	/**
	 * When scaling applies: "both" (shrink and grow), "shrink" (only down) or "grow" (only up).
	 */
	public static class EnumScaleMode extends EnumItem {
		public static final EnumMeta<EnumScaleMode> META = getMeta(EnumScaleMode.class);

		public static final EnumScaleMode BOTH = new EnumScaleMode("both"); //$NON-NLS-1$

		public static final EnumScaleMode SHRINK = new EnumScaleMode("shrink"); //$NON-NLS-1$

		public static final EnumScaleMode GROW = new EnumScaleMode("grow"); //$NON-NLS-1$

		protected EnumScaleMode(String id) {
			super(id);
		}
	}

	private Rectangle2D bounds;

	private CSSPosition position;

	private EnumRepeat repeat;

	private EnumScale scale;

	private EnumScaleMode scaleMode;

	public PDLBackgroundImage() {
		super();
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * The background takes no space in the flow.
	 */
	@Override
	public float getHeight() {
		return 0;
	}

	public CSSPosition getPosition() {
		return position;
	}

	public EnumRepeat getRepeat() {
		return repeat;
	}

	public EnumScale getScale() {
		return scale;
	}

	public EnumScaleMode getScaleMode() {
		return scaleMode;
	}

	@Override
	public float getWidth() {
		return 0;
	}

	@Override
	public boolean isForced() {
		return true;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public void setPosition(CSSPosition position) {
		this.position = position;
	}

	public void setRepeat(EnumRepeat repeat) {
		this.repeat = repeat;
	}

	public void setScale(EnumScale scale) {
		this.scale = scale;
	}

	public void setScaleMode(EnumScaleMode scaleMode) {
		this.scaleMode = scaleMode;
	}

	@Override
	public void writeOn(ICSDevice device) {
		// Nothing is drawn without a loaded image or without bounds to cover.
		if (getXObject() == null || bounds == null) {
			return;
		}
		// super gives the natural image size, because this class reports 0 for width and height.
		double imageWidth = super.getWidth();
		double imageHeight = super.getHeight();
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		double sx = 1;
		double sy = 1;
		EnumScale tempScale = scale == null ? EnumScale.META.getDefault() : scale;
		// Example: bounds 200 x 100 and image 50 x 50 give rx 4 and ry 2. FIT scales by 2 (100 x
		// 100), FILL by 4 (200 x 200), STRETCH to 200 x 100, and NONE keeps 1.
		double rx = bounds.getWidth() / imageWidth;
		double ry = bounds.getHeight() / imageHeight;
		if (tempScale == EnumScale.FIT) {
			sx = sy = Math.min(rx, ry);
		} else if (tempScale == EnumScale.FILL) {
			sx = sy = Math.max(rx, ry);
		} else if (tempScale == EnumScale.STRETCH) {
			sx = rx;
			sy = ry;
		}
		EnumScaleMode mode = scaleMode == null ? EnumScaleMode.META.getDefault() : scaleMode;
		// A scale that breaks the mode is dropped entirely, back to natural size. With STRETCH one
		// axis is enough: rx 4 and ry 0.5 under SHRINK give 1, 1.
		if ((mode == EnumScaleMode.SHRINK && (sx > 1 || sy > 1)) || (mode == EnumScaleMode.GROW && (sx < 1 || sy < 1))) {
			sx = 1;
			sy = 1;
		}
		double width = imageWidth * sx;
		double height = imageHeight * sy;
		// the position is given from the top left corner, PDF space grows upwards
		double x = bounds.getMinX();
		double yTop = bounds.getMaxY();
		// Position offsets are measured down from the top left of the bounds; y is then turned
		// into the image's lower edge.
		if (position != null) {
			x += position.getX(bounds.getWidth(), width);
			yTop -= position.getY(bounds.getHeight(), height);
		}
		double y = yTop - height;
		EnumRepeat tempRepeat = repeat == null ? EnumRepeat.META.getDefault() : repeat;
		boolean repeatX = tempRepeat == EnumRepeat.REPEAT || tempRepeat == EnumRepeat.REPEAT_X;
		boolean repeatY = tempRepeat == EnumRepeat.REPEAT || tempRepeat == EnumRepeat.REPEAT_Y;
		double startX = x;
		double startY = y;
		// Steps left in whole tile widths until a tile starts at or before the left edge; x 30,
		// width 50 and minX 0 give startX -20.
		if (repeatX) {
			while (startX > bounds.getMinX()) {
				startX -= width;
			}
		}
		// Steps up until a tile's top reaches the top edge, so the rows can be drawn downward from
		// there.
		if (repeatY) {
			while (startY + height < bounds.getMaxY()) {
				startY += height;
			}
		}
		device.saveState();
		// Tiles reaching past the bounds are clipped; the clip takes effect with the path end.
		device.penRectangle((float) bounds.getMinX(), (float) bounds.getMinY(), (float) bounds.getWidth(),
				(float) bounds.getHeight());
		device.pathClipNonZero();
		device.pathEnd();
		// Without repeat, each loop runs exactly once because ty and tx leave their start after
		// one step. With repeat, rows go down while their top is above minY, and columns go right
		// while they start left of maxX.
		for (double ty = startY; repeatY ? ty + height > bounds.getMinY() : ty == startY; ty -= height) {
			for (double tx = startX; repeatX ? tx < bounds.getMaxX() : tx == startX; tx += width) {
				writeOn(device, (float) tx, (float) ty, (float) width, (float) height);
			}
		}
		device.restoreState();
	}
}
