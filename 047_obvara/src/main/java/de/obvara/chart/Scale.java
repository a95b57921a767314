/*
 * Maps data values linearly onto a span of screen pixels. Each change to a data limit or its
 * offset recomputes the padded position (max plus offset, min minus offset), and getScreenCoord
 * maps against those positions rather than the raw limits. Fixed limits ignore later data updates,
 * and computeScaleLimits can widen the limits to powers of ten.
 */
package de.obvara.chart;

public class Scale {

	private static double LOG10 = Math.log(10);
	private int screenMax;
	private int screenMin;
	private boolean reverse = false;
	private boolean computeScaleLimit = false;
	private boolean fixMax = false;
	private boolean fixMin = false;

	/**
	 * maxData starts at Double.MIN_VALUE, the smallest positive double, and minData at the largest
	 * double.
	 */
	private double maxData = Double.MIN_VALUE;
	private double maxOffset = 0;
	private double maxPos = 0;
	private double minData = Double.MAX_VALUE;
	private double minOffset = 0;
	private double minPos = 0;

	public Scale() {
	}

	public void setComputeScaleLimit(boolean computeScaleLimit) {
		this.computeScaleLimit = computeScaleLimit;
	}

	public boolean isComputeScaleLimit() {
		return computeScaleLimit;
	}

	public void setFixMax(boolean fixMax) {
		this.fixMax = fixMax;
	}

	public boolean isFixMax() {
		return fixMax;
	}

	public void setFixMin(boolean fixMin) {
		this.fixMin = fixMin;
	}

	public boolean isFixMin() {
		return fixMin;
	}

	public double setMaxData(double maxData) {
		// A fixed maximum keeps its value and position, and the caller gets back the value in
		// force rather than the one passed.
		if (isFixMax()) {
			return this.maxData;
		}
		this.maxData = maxData;
		//
		// Position neu berechnen
		//
		setMaxPos(getMaxData() + getMaxOffset());
		return this.maxData;
	}

	public double getMaxData() {
		return maxData;
	}

	public void setMaxOffset(double maxOffset) {
		this.maxOffset = maxOffset;
		//
		// Position neu berechnen
		//
		setMaxPos(getMaxData() + getMaxOffset());
	}

	public double getMaxOffset() {
		return maxOffset;
	}

	public void setMaxPos(double maxPos) {
		this.maxPos = maxPos;
	}

	public double getMaxPos() {
		return maxPos;
	}

	public double setMinData(double minData) {
		if (isFixMin()) {
			return this.minData;
		}
		this.minData = minData;
		//
		// Position neu berechnen
		//
		setMinPos(getMinData() - getMinOffset());
		return this.minData;
	}

	public double getMinData() {
		return minData;
	}

	public void setMinOffset(double minOffset) {
		this.minOffset = minOffset;
		//
		// Position neu berechnen
		//
		setMinPos(getMinData() - getMinOffset());
	}

	public double getMinOffset() {
		return minOffset;
	}

	public void setMinPos(double minPos) {
		this.minPos = minPos;
	}

	public double getMinPos() {
		return minPos;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isReverse() {
		return reverse;
	}

	public int getScreenCoord(double value) {
		double vRange;
		int sRange;
		vRange = getMaxPos() - getMinPos();
		sRange = screenMax - screenMin;
		// With positions 0..100 and screen 50..250, value 25 gives n = 50 and a coordinate of 100,
		// or 200 when reversed for axes drawn upward; the division is in double, so equal
		// positions do not throw.
		int n = (int) ((value - getMinPos()) * sRange / vRange);
		if (!reverse) {
			return n + screenMin;
		} else {
			return screenMax - n;
		}
	}

	public void setScreenMax(int screenMax) {
		this.screenMax = screenMax;
	}

	public int getScreenMax() {
		return screenMax;
	}

	public void setScreenMin(int screenMin) {
		this.screenMin = screenMin;
	}

	public int getScreenMin() {
		return screenMin;
	}

	public void computeScaleLimits() {
		if (!computeScaleLimit) {
			return;
		}
		double range = (getMaxData() - getMinData()) * 0.1;
		if (getMinData() < 0) {
			// Limits are pushed outward to powers of ten: min 3 becomes 1, min -35 becomes -100,
			// max 420 becomes 1000 and max -35 becomes -10. A zero limit takes the log of zero,
			// -Infinity, and stays 0, and fixed limits are left untouched by setMinData and
			// setMaxData.
			setMinData(-1 * Math.pow(10, Math.ceil(Math.log(Math.abs(getMinData())) / LOG10)));
		} else {
			setMinData(Math.pow(10, Math.floor(Math.log(getMinData()) / LOG10)));
		}
		if (getMaxData() < 0) {
			setMaxData(-1 * Math.pow(10, Math.floor(Math.log(Math.abs(getMaxData())) / LOG10)));
		} else {
			setMaxData(Math.pow(10, Math.ceil(Math.log(getMaxData()) / LOG10)));
		}
	}
}
