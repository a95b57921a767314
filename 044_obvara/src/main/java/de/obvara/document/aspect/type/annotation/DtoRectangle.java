package de.obvara.document.aspect.type.annotation;

/**
 * A rectangle in page space: lower left corner, width and height.
 */
public class DtoRectangle {

	private double x;

	private double y;

	private double width;

	private double height;

	public DtoRectangle() {
	}

	/**
	 * Values are stored as given. y is the lower edge, so the top edge is y + height.
	 */
	public DtoRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

}
