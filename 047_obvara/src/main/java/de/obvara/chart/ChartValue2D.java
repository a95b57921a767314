package de.obvara.chart;

/**
 * Two dimensional data values: a position (x) and a value (y).
 */
public class ChartValue2D extends ChartValue {

	private double position;

	private double value;

	/**
	 * The position is fixed after construction; setValue changes only the y value.
	 */
	public ChartValue2D(double position, double value) {
		super();
		this.position = position;
		this.value = value;
	}

	@Override
	public double getPosition() {
		return position;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public void setValue(double fValue) {
		this.value = fValue;
	}
}
