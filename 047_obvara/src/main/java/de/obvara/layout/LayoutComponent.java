/*
 * Holds a component's rectangle as origin plus width and height, deriving the max edges from them,
 * and dispatches visitors as a plain component. Its defaults do nothing: it is not forced, reset
 * and trim have no work, and horizontal splitting returns null.
 */
package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class LayoutComponent implements ILayoutComponent {

	private float height;
	private float width;
	private float x;
	private float y;

	public LayoutComponent() {
		super();
	}

	public Object accept(ILayoutVisitor visitor) {
		return visitor.visitFromLayoutComponent(this);
	}

	public Rectangle2D getBoundingBox() {
		return new Rectangle2D.Float(getMinX(), getMinY(), getWidth(),
				getHeight());
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Derived rather than stored, so it follows any change of origin or width.
	 */
	public float getMaxX() {
		return getMinX() + getWidth();
	}

	public float getMaxY() {
		return getMinY() + getHeight();
	}

	public float getMinX() {
		return x;
	}

	public float getMinY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public boolean isForced() {
		return false;
	}

	/**
	 * Shifts only the origin; width and height stay as they are.
	 */
	public void move(float dx, float dy) {
		setMinX(getMinX() + dx);
		setMinY(getMinY() + dy);
	}

	public void moveTo(float x, float y) {
		setMinX(x);
		setMinY(y);
	}

	public void resetLayout() {
		// nothing to do
	}

	public void setHeight(float height) {
		this.height = height;
	}

	protected void setMinX(float x) {
		this.x = x;
	}

	protected void setMinY(float y) {
		this.y = y;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public List splitHorizontal(float dx) {
		return null;
	}

	/**
	 * Prints the rectangle as [minX, minY, width, height].
	 */
	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + width + ", " + height + "]";
	}

	public void trim() {
		// nothing to do
	}
}
