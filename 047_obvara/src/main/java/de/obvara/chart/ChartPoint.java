package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * One labelled data point with optional styles, a value and attributes.
 */
public class ChartPoint {

	private String label;

	private FillStyle fillStyle;

	private LineStyle lineStyle;

	private ChartValue chartValue;

	private Map attributes;

	/**
	 * This constructor leaves chartValue null.
	 */
	public ChartPoint(String s) {
		// --- default values for all other ivars ---
		this.fillStyle = null;
		this.lineStyle = null;
		setLabel(s);
	}

	public ChartPoint(String s, ChartValue chartValue) {
		setLabel(s);
		setChartValue(chartValue);
	}

	/**
	 * Returns the value the key had before, or null; the map is created on first use.
	 */
	public Object setAttributeAt(Object key, Object value) {
		return getAttributes().put(key, value);
	}

	public Object getAttributeAt(Object key) {
		return getAttributes().get(key);
	}

	/**
	 * @return Returns the attributes.
	 */
	public Map getAttributes() {
		// Created lazily, so points that never use attributes allocate no map.
		if (attributes == null) {
			setAttributes(new HashMap());
		}
		return attributes;
	}

	/**
	 * @param chartValue
	 *            The ChartValue to set.
	 */
	public void setChartValue(ChartValue chartValue) {
		this.chartValue = chartValue;
	}

	/**
	 * @return Returns the ChartValue.
	 */
	public ChartValue getChartValue() {
		return chartValue;
	}

	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	/**
	 * @param label
	 *            The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param lineStyle
	 *            The lineStyle to set.
	 */
	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * @return Returns the lineStyle.
	 */
	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * @param attributes
	 *            The attributes to set.
	 */
	protected void setAttributes(Map attributes) {
		this.attributes = attributes;
	}
}
