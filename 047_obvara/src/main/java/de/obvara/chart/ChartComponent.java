package de.obvara.chart;

import de.obvara.graphic.StandardComponent2D;
import de.obvara.graphic.TextStyle;

/**
 * A component that delegates its antialiasing settings and text style to a
 * Chart.
 */
public class ChartComponent extends StandardComponent2D {

	private Chart chart;

	public ChartComponent() {
		super();
	}

	public ChartComponent(Chart chart) {
		super();
		setChart(chart);
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#setAntialiasing(boolean)
	 */
	@Override
	public void setAntialiasing(boolean flag) {
		if (getChart() == null) {
			super.setAntialiasing(flag);
			return;
		}
		getChart().setAntialiasing(flag);
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#isAntialiasing()
	 */
	@Override
	public boolean isAntialiasing() {
		if (getChart() == null) {
			return super.isAntialiasing();
		}
		return getChart().isAntialiasing();
	}

	/**
	 * @param chart
	 *            The chart to set.
	 */
	public void setChart(Chart chart) {
		this.chart = chart;
	}

	/**
	 * @return Returns the chart.
	 */
	public Chart getChart() {
		return chart;
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#getDefaultTextStyle()
	 */
	@Override
	public TextStyle getDefaultTextStyle() {
		// No null check here: a chart must be set before this is called.
		return getChart().getTextStyle();
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#setTextAntialiasing(boolean)
	 */
	@Override
	public void setTextAntialiasing(boolean flag) {
		if (getChart() == null) {
			super.setTextAntialiasing(flag);
			return;
		}
		getChart().setTextAntialiasing(flag);
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#isTextAntialiasing()
	 */
	@Override
	public boolean isTextAntialiasing() {
		if (getChart() == null) {
			return super.isTextAntialiasing();
		}
		return getChart().isTextAntialiasing();
	}
}
