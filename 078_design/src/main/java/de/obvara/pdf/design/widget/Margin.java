package de.obvara.pdf.design.widget;

/**
 * The margins (in user space units) kept free around a layout area.
 */
public class Margin {

	private double bottom;

	private double left;

	private double right;

	private double top;

	/**
	 * All four margins start at zero.
	 */
	public Margin() {
		super();
	}

	/**
	 * The argument order is left, top, right, bottom, which differs from the field order.
	 */
	public Margin(double left, double top, double right, double bottom) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double getBottom() {
		return bottom;
	}

	public double getLeft() {
		return left;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public void setTop(double top) {
		this.top = top;
	}
}
