package de.obvara.viewer.pdf.rendering.decoration;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.viewer.ui.ECursor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visible decoration of a {@link PDFRectangleTarget}: a translucent rectangle with a handle
 * on each corner. Dragging the body moves the target (centered on the pointer), dragging a handle
 * moves that corner and keeps the opposite one.
 */
public class Decoration implements IShapeHotspot {

	/**
	 * A corner handle: 0 lower left, 1 lower right, 2 upper right, 3 upper left.
	 */
	private class Handle implements IShapeHotspot {

		private final int corner;

		Handle(int corner) {
			this.corner = corner;
		}

		@Override
		public boolean contains(Point point) {
			return getHandleRectangle(corner).contains(point);
		}

		@Override
		public ECursor getCursor() {
			switch (corner) {
			case 0:
				return ECursor.SW_RESIZE_CURSOR;
			case 1:
				return ECursor.SE_RESIZE_CURSOR;
			case 2:
				return ECursor.NE_RESIZE_CURSOR;
			default:
				return ECursor.NW_RESIZE_CURSOR;
			}
		}

		@Override
		public void updateTarget(Point point) {
			Rectangle2D rect = getRectangle();
			// The corner opposite the dragged one stays fixed: corner 0 keeps the maximum x and y,
			// corner 2 the minimum. For rectangle (0,0,100,50), dragging corner 2 to (120,70)
			// gives (0,0,120,70).
			double fixedX = corner == 0 || corner == 3 ? rect.getMaxX() : rect.getMinX();
			double fixedY = corner == 0 || corner == 1 ? rect.getMaxY() : rect.getMinY();
			Rectangle2D result = new Rectangle2D.Double();
			// setFrameFromDiagonal orders the coordinates, so dragging past the fixed corner flips
			// the rectangle instead of giving it a negative size.
			result.setFrameFromDiagonal(fixedX, fixedY, point.getX(), point.getY());
			target.setRectangle(result);
		}
	}

	/**
	 * Half the size of a handle, in page units.
	 */
	private static final double HANDLE = 4;

	private int alpha = 64;

	private Color color = Color.BLUE;

	private final List<IShapeHotspot> handles;

	private final PDFRectangleTarget target;

	public Decoration(PDFRectangleTarget target) {
		super();
		this.target = target;
		List<IShapeHotspot> list = new ArrayList<IShapeHotspot>();
		for (int i = 0; i < 4; i++) {
			list.add(new Handle(i));
		}
		// Created once. Each handle reads the current rectangle of the target, so the handles
		// follow it without being rebuilt.
		handles = Collections.unmodifiableList(list);
	}

	@Override
	public boolean contains(Point point) {
		// The point must be in page coordinates; the (x, y) offset of drawGraphics is not applied
		// here.
		return getRectangle().contains(point);
	}

	/**
	 * Draw the decoration, offset by (x, y).
	 */
	public void drawGraphics(IGraphicsContext g, float x, float y) {
		AffineTransform old = g.getTransform();
		// The transform is restored in finally, so the translation never leaks into later drawing,
		// even if drawing throws.
		try {
			g.translate(x, y);
			Rectangle2D rect = getRectangle();
			// The alpha is clamped to 0..255 here because setAlpha does not check it and the Color
			// constructor rejects values outside that range.
			g.setBackgroundColor(new Color(color.getRed(), color.getGreen(), color.getBlue(),
					Math.max(0, Math.min(255, alpha))));
			g.setForegroundColor(color);
			g.setStroke(new BasicStroke(1));
			g.fill(rect);
			g.draw(rect);
			g.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < 4; i++) {
				g.fillDraw(getHandleRectangle(i));
			}
		} finally {
			g.setTransform(old);
		}
	}

	public int getAlpha() {
		return alpha;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public ECursor getCursor() {
		return ECursor.MOVE_CURSOR;
	}

	/**
	 * @return the corner handles
	 */
	public List<IShapeHotspot> getHandles() {
		return handles;
	}

	private Rectangle2D getHandleRectangle(int corner) {
		Rectangle2D rect = getRectangle();
		double cx = corner == 0 || corner == 3 ? rect.getMinX() : rect.getMaxX();
		double cy = corner == 0 || corner == 1 ? rect.getMinY() : rect.getMaxY();
		// A square of 2 * HANDLE centered on the corner. Corner 0 of (0,0,100,50) gives
		// (-4,-4,8,8).
		return new Rectangle2D.Double(cx - HANDLE, cy - HANDLE, 2 * HANDLE, 2 * HANDLE);
	}

	/**
	 * @return the rectangle of the target (page coordinates)
	 */
	public Rectangle2D getRectangle() {
		return target.getRectangle();
	}

	public PDFRectangleTarget getTarget() {
		return target;
	}

	/**
	 * The opacity of the fill, 0 (transparent) to 255.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void updateTarget(Point point) {
		// The size is kept and the rectangle is centered on the pointer. Point (60,40) with size
		// 100x50 gives position (10,15).
		Rectangle2D rect = getRectangle();
		target.setRectangle(new Rectangle2D.Double(point.getX() - rect.getWidth() / 2, point.getY()
				- rect.getHeight() / 2, rect.getWidth(), rect.getHeight()));
	}

}
