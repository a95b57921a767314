package de.obvara.chart;

/**
 * The values to be visualized by a {@link Chart} must be an instance of
 * {@link ChartValue}. Depending on the amount of data variables in the
 * underlying data, subclasses can be built.
 */
public abstract class ChartValue {
	/**
	 * @return The position data value, only relevant for xy plots.
	 */
	public abstract double getPosition();

	/**
	 * @param fValue
	 */
	public abstract void setValue(double fValue);

	/**
	 * @return The defining data value.
	 */
	public abstract double getValue();

	/**
	 * @param i
	 * @return double
	 */
	public double incrementValue(double i) {
		double currentValue = getValue();
		setValue(currentValue + i);
		// Returns the value from before the increment: with 3 stored, incrementValue(2) stores 5
		// and returns 3.
		return currentValue;
	}

}
