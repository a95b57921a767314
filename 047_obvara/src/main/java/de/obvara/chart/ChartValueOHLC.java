package de.obvara.chart;

/**
 * Open, high, low and close values at a position, as used for price charts. The defining value
 * is the close.
 */
public class ChartValueOHLC extends ChartValue {

	private double position;

	private double open;

	private double high;

	private double low;

	private double close;

	/**
	 * A high-low range without open and close; open and close take the high value.
	 */
	public ChartValueOHLC(double position, double high, double low) {
		// Open and close both take the high value, so getValue of such a range returns the high.
		this(position, high, high, low, high);
	}

	public ChartValueOHLC(double position, double open, double high,
			double low, double close) {
		super();
		this.position = position;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
	}

	public double getClose() {
		return close;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getOpen() {
		return open;
	}

	@Override
	public double getPosition() {
		return position;
	}

	@Override
	public double getValue() {
		return close;
	}

	@Override
	public void setValue(double fValue) {
		// Only close changes; open, high and low stay as they are and are not checked against the
		// new value.
		this.close = fValue;
	}
}
