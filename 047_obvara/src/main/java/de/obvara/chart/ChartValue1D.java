package de.obvara.chart;

/**
 * One dimensional data values
 */
public class ChartValue1D extends ChartValue {

	private double y;

	/**
	 * 
	 */
	public ChartValue1D() {
		super();
	}

	/**
	 * @param y
	 */
	public ChartValue1D(double y) {
		super();
		setY(y);
	}

	/**
	 * 
	 * @see de.obvara.chart.ChartValue#getPosition()
	 */
	@Override
	public double getPosition() {
		// A one-dimensional value has no position of its own, so every such value sits at position
		// 0.
		return 0;
	}

	/**
	 * 
	 * @see de.obvara.chart.ChartValue#setValue(double)
	 */
	@Override
	public void setValue(double fValue) {
		// The value and y are the same field, so setValue and setY can be used interchangeably.
		setY(fValue);
	}

	/**
	 * 
	 * @see de.obvara.chart.ChartValue#getValue()
	 */
	@Override
	public double getValue() {
		return getY();
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * @return double
	 */
	public double getY() {
		return y;
	}
}
