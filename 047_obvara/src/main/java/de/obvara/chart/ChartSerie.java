package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A ChartSerie captures a list of numerical values.
 * 
 */
public class ChartSerie {
	private String name = ""; //$NON-NLS-1$

	private ChartSerieGroup group; // chartSerie belongs to

	private List chartPoints = new ArrayList();

	// the fillstyle for a specific b-serie
	private FillStyle fillStyle;

	private FillStyle negativeFillStyle = null;

	private LineStyle lineStyle;

	private LineStyle negativeLineStyle = null;

	private int index = 0;

	private Rectangle2D boundingBox;

	private HashMap attributes;

	private double total = 0; // total of values, 0 if not yet calculated

	/**
	 * 
	 */
	public ChartSerie() {
		super();
	}

	/**
	 * @param name
	 */
	public ChartSerie(String name) {
		super();
		setName(name);
	}

	/**
	 * @param label
	 * @param value
	 */
	public void addChartPoint(String label, double value) {
		// The position is the current point count, so values added this way sit at 0, 1, 2, ... in
		// insertion order.
		getChartPoints().add(
				new ChartPoint(label, new ChartValue2D(getChartPoints().size(),
						value)));
	}

	/**
	 * @param label
	 * @param position
	 * @param value
	 */
	public void addChartPoint(String label, double position, double value) {
		getChartPoints().add(
				new ChartPoint(label, new ChartValue2D(position, value)));
	}

	/**
	 * @param label
	 * @param position
	 * @param high
	 * @param low
	 */
	public void addChartPoint(String label, double position, double high,
			double low) {
		getChartPoints().add(
				new ChartPoint(label, new ChartValueOHLC(position, high, low)));
	}

	/**
	 * @param label
	 * @param position
	 * @param open
	 * @param high
	 * @param low
	 * @param close
	 */
	public void addChartPoint(String label, double position, double open,
			double high, double low, double close) {
		getChartPoints()
				.add(
						new ChartPoint(label, new ChartValueOHLC(position,
								open, high, low, close)));
	}

	/**
	 * Pads the list with empty points that have a null value until it holds at least size entries;
	 * it never removes points.
	 */
	protected void checkChartPoints(int size) {
		// When the list already holds size points or more, the loop body never runs.
		for (int i = getChartPoints().size(); i < size; i++) {
			getChartPoints().add(new ChartPoint("", null)); //$NON-NLS-1$
		}
	}

	public Object getAttributeAt(Object key) {
		return getAttributes().get(key);
	}

	/**
	 * @return Returns the attributes.
	 */
	public HashMap getAttributes() {
		if (attributes == null) {
			setAttributes(new HashMap());
		}
		return attributes;
	}

	/**
	 * @return Returns the boundingBox.
	 */
	public Rectangle2D getBoundingBox() {
		// The box is computed once and cached, so points added later do not change it.
		if (boundingBox == null) {
			boundingBox = new Rectangle2D.Float(0, 0, 0, 0);
			// An empty serie yields a zero-sized box at the origin.
			if (getSize() < 1) {
				return boundingBox; // undefined
			}
			// start with first point
			boundingBox.setRect(getPositionAt(0), getValueAt(0), 0, 0);
			// check rest
			for (int i = 1; i < getSize(); i++) {
				// A point padded by checkChartPoints is not null itself but holds a null value, so
				// getPositionAt and getValueAt would fail on it.
				if (getChartPointAt(i) != null) {
					boundingBox.add(getPositionAt(i), getValueAt(i));
				}
			}
		}

		return boundingBox;
	}

	/**
	 * @param i
	 * @return The ChartPoint at position i
	 */
	public ChartPoint getChartPointAt(int i) {
		return (ChartPoint) getChartPoints().get(i);
	}

	/**
	 * @return Returns the chartPoints.
	 */
	public List getChartPoints() {
		return chartPoints;
	}

	/**
	 * @return Returns the fillStyle.
	 */
	public FillStyle getFillStyle() {
		return fillStyle;
	}

	/**
	 * @return Returns the chartSerie group, catualChartSerie belongs to.
	 */
	public ChartSerieGroup getGroup() {
		return group;
	}

	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return Return the lineStyle.
	 */
	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Return the negativeFillStyle.
	 */
	public FillStyle getNegativeFillStyle() {
		return negativeFillStyle;
	}

	/**
	 * @return Return the negativeLineStyle.
	 */
	public LineStyle getNegativeLineStyle() {
		return negativeLineStyle;
	}

	/**
	 * @param i
	 * @return The actual value's position at position i
	 */
	public double getPositionAt(int i) {
		ChartPoint cp = (ChartPoint) getChartPoints().get(i);
		// Only a null entry in the list reads as 0; a padded point with a null value is not caught
		// by this check.
		return (cp == null ? 0 : cp.getChartValue().getPosition());
	}

	/**
	 * @return The size of the B-serie (number of values)
	 */
	public int getSize() {
		return getChartPoints().size();
	}

	/**
	 * @return Returns the total.
	 */
	public double getTotal() {
		// Zero doubles as the "not yet computed" marker, so a serie whose values really add up to
		// 0 is summed again on each call. Points added after a non-zero total are not counted.
		if (total == 0) {
			Iterator valuesIterator = getChartPoints().iterator();
			while (valuesIterator.hasNext()) {
				// A padded point with a null value stops the sum with a NullPointerException.
				total += ((ChartPoint) valuesIterator.next()).getChartValue()
						.getValue();
			}
		}
		return total;
	}

	/**
	 * @param i
	 * @return The actual value at position i
	 */
	public double getValueAt(int i) {
		ChartPoint cp = (ChartPoint) getChartPoints().get(i);
		// Same rule as getPositionAt: a null entry reads as 0.
		return (cp == null ? 0 : cp.getChartValue().getValue());
	}

	public Object setAttributeAt(Object key, Object value) {
		return getAttributes().put(key, value);
	}

	/**
	 * @param attributes
	 *            The attributes to set.
	 */
	private void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}

	/**
	 * @param chartPointFillStyles
	 *            The fillStyle array to set.
	 */
	public void setChartPointFillStyles(List chartPointFillStyles) {
		// Pads first, so every style in the list has a point at the same index to attach to.
		checkChartPoints(chartPointFillStyles.size());
		int i = 0;
		Iterator valuesIterator = chartPointFillStyles.iterator();
		while (valuesIterator.hasNext()) {
			getChartPointAt(i).setFillStyle((FillStyle) valuesIterator.next());
			i++;
		}
	}

	/**
	 * @param chartPointLabels
	 *            The labels to show for each b-serie value.
	 */
	public void setChartPointLabels(List chartPointLabels) {
		// Labels go to points by index; extra labels create empty points to hold them.
		checkChartPoints(chartPointLabels.size());
		int i = 0;
		Iterator labelsIterator = chartPointLabels.iterator();
		while (labelsIterator.hasNext()) {
			getChartPointAt(i).setLabel((String) labelsIterator.next());
			i++;
		}
	}

	/**
	 * @param chartPointLineStyles
	 *            The lineStyle array to set.
	 */
	public void setChartPointLineStyles(List chartPointLineStyles) {
		checkChartPoints(chartPointLineStyles.size());
		int i = 0;
		Iterator valuesIterator = chartPointLineStyles.iterator();
		while (valuesIterator.hasNext()) {
			getChartPointAt(i).setLineStyle((LineStyle) valuesIterator.next());
			i++;
		}
	}

	/**
	 * @param chartValues
	 *            The values to set.
	 */
	public void setChartPoints(double[] chartValues) {
		// Positions are taken from the array index: the values {5, 7} become points (0, 5) and (1,
		// 7).
		checkChartPoints(chartValues.length);
		for (int i = 0; i < chartValues.length; i++) {
			getChartPointAt(i).setChartValue(
					new ChartValue2D(i, chartValues[i]));
		}
	}

	/**
	 * @param chartPointPositions
	 * @param chartValues
	 *            The values to set.
	 */
	public void setChartPoints(double[] chartPointPositions,
			double[] chartValues) {
		// The padding size comes from chartValues, so chartPointPositions must be at least as
		// long.
		checkChartPoints(chartValues.length);
		for (int i = 0; i < chartValues.length; i++) {
			getChartPointAt(i).setChartValue(
					new ChartValue2D(chartPointPositions[i], chartValues[i]));
		}
	}

	/**
	 * @param chartPointPositions
	 * @param highValues
	 * @param lowValues
	 * @param closeValues
	 *            The set of values to set.
	 */
	public void setChartPoints(double[] chartPointPositions,
			double[] highValues, double[] lowValues, double[] closeValues) {
		// Without open values the open takes the high value, as for a high-low range.
		checkChartPoints(chartPointPositions.length);
		for (int i = 0; i < chartPointPositions.length; i++) {
			getChartPointAt(i).setChartValue(
					new ChartValueOHLC(chartPointPositions[i], highValues[i],
							highValues[i], lowValues[i], closeValues[i]));
		}
	}

	/**
	 * @param chartValues
	 *            The values to set.
	 */
	public void setChartPoints(Double[] chartValues) {
		// Each element is unboxed, so a null entry causes a NullPointerException.
		checkChartPoints(chartValues.length);
		for (int i = 0; i < chartValues.length; i++) {
			getChartPointAt(i).setChartValue(
					new ChartValue2D(i, chartValues[i].doubleValue()));
		}
	}

	/**
	 * @param chartPointPositions
	 * @param chartValues
	 *            The values to set.
	 */
	public void setChartPoints(Double[] chartPointPositions,
			Double[] chartValues) {
		// The padding size comes from chartValues, so chartPointPositions must be at least as
		// long.
		checkChartPoints(chartValues.length);
		for (int i = 0; i < chartValues.length; i++) {
			getChartPointAt(i).setChartValue(
					new ChartValue2D(chartPointPositions[i].doubleValue(),
							chartValues[i].doubleValue()));
		}
	}

	/**
	 * @param chartPointValues
	 *            The values to set.
	 */
	public void setChartPointValues(List chartPointValues) {
		checkChartPoints(chartPointValues.size());
		int i = 0;
		Iterator valuesIterator = chartPointValues.iterator();
		while (valuesIterator.hasNext()) {
			// Every element must be a Number; anything else causes a ClassCastException.
			getChartPointAt(i).setChartValue(
					new ChartValue2D(i, ((Number) valuesIterator.next())
							.doubleValue()));
			i++;
		}
	}

	/**
	 * @param fillStyle
	 *            The fillStyle to set.
	 */
	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	/**
	 * @param chartSerieGroup
	 *            the group to set
	 */
	public void setGroup(ChartSerieGroup chartSerieGroup) {
		this.group = chartSerieGroup;
	}

	/**
	 * @param index
	 *            The index to set.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param lineStyle
	 *            The lineStyle to set.
	 */
	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		// A null name is stored as an empty string, so getName never returns null.
		if (name == null) {
			name = ""; //$NON-NLS-1$
		}
		this.name = name;
	}

	/**
	 * @param negativeFillStyle
	 *            The negativeFillStyle to set.
	 */
	public void setNegativeFillStyle(FillStyle negativeFillStyle) {
		this.negativeFillStyle = negativeFillStyle;
	}

	/**
	 * @param negativeLineStyle
	 *            The negativeLineStyle to set.
	 */
	public void setNegativeLineStyle(LineStyle negativeLineStyle) {
		this.negativeLineStyle = negativeLineStyle;
	}

	/**
	 * Generic serie
	 * 
	 * @param positions
	 * @param highs
	 * @param lows
	 * @param closes
	 * @param lineStyle
	 */
	public void setup(double[] positions, double[] highs, double[] lows,
			double[] closes, LineStyle lineStyle) {
		setChartPoints(positions, highs, lows, closes);
		setLineStyle(lineStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param fillStyle
	 */
	public void setup(double[] chartPoints, double[] positions,
			FillStyle fillStyle) {
		// The array named chartPoints ends up as the positions and the array named positions as
		// the values.
		setChartPoints(chartPoints, positions);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param fillStyle
	 * @param negativeFillStyle
	 */
	public void setup(double[] chartPoints, double[] positions,
			FillStyle fillStyle, FillStyle negativeFillStyle) {
		setChartPoints(chartPoints, positions);
		setFillStyle(fillStyle);
		setNegativeFillStyle(negativeFillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param lineStyle
	 */
	public void setup(double[] chartPoints, double[] positions,
			LineStyle lineStyle) {
		setChartPoints(chartPoints, positions);
		setLineStyle(lineStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param positions
	 * @param fillStyle
	 */
	public void setup(double[] positions, FillStyle fillStyle) {
		setChartPoints(positions);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param positions
	 * @param fillStyle
	 * @param negativeFillStyle
	 */
	public void setup(double[] positions, FillStyle fillStyle,
			FillStyle negativeFillStyle) {
		setChartPoints(positions);
		setFillStyle(fillStyle);
		setNegativeFillStyle(negativeFillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param positions
	 * @param lineStyle
	 */
	public void setup(double[] positions, LineStyle lineStyle) {
		setChartPoints(positions);
		setLineStyle(lineStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param fillStyle
	 */
	public void setup(Double[] chartPoints, Double[] positions,
			FillStyle fillStyle) {
		setChartPoints(chartPoints, positions);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param fillStyle
	 * @param negativeFillStyle
	 */
	public void setup(Double[] chartPoints, Double[] positions,
			FillStyle fillStyle, FillStyle negativeFillStyle) {
		setChartPoints(chartPoints, positions);
		setFillStyle(fillStyle);
		setNegativeFillStyle(negativeFillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPoints
	 * @param positions
	 * @param lineStyle
	 */
	public void setup(Double[] chartPoints, Double[] positions,
			LineStyle lineStyle) {
		setChartPoints(chartPoints, positions);
		setLineStyle(lineStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointPositions
	 * @param fillStyle
	 */
	public void setup(Double[] chartPointPositions, FillStyle fillStyle) {
		setChartPoints(chartPointPositions);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointPositions
	 * @param fillStyle
	 * @param negativeFillStyle
	 */
	public void setup(Double[] chartPointPositions, FillStyle fillStyle,
			FillStyle negativeFillStyle) {
		setChartPoints(chartPointPositions);
		setFillStyle(fillStyle);
		setNegativeFillStyle(negativeFillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointPositions
	 * @param lineStyle
	 */
	public void setup(Double[] chartPointPositions, LineStyle lineStyle) {
		setChartPoints(chartPointPositions);
		setLineStyle(lineStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointValues
	 *            The values to set.
	 * @param fillStyle
	 *            The fillStyle to set.
	 */
	public void setup(List chartPointValues, FillStyle fillStyle) {
		setChartPointValues(chartPointValues);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointValues
	 *            The set of values, one for the x, one for the y.
	 * @param positions
	 *            The positions to set.
	 */
	public void setup(List chartPointValues, List positions) {
		int i = 0;
		Iterator lineStylesIterator = positions.iterator();
		Iterator valuesIterator = chartPointValues.iterator();
		// Stops at the shorter list. Each call appends, using the index as position, the first
		// list's element as high and the second's as low; existing points are kept.
		while (valuesIterator.hasNext() && lineStylesIterator.hasNext()) {
			// Elements must be Double, not just Number.
			addChartPoint(null, i, ((Double) valuesIterator.next())
					.doubleValue(), ((Double) lineStylesIterator.next())
					.doubleValue());
			i++;
		}
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointValues
	 *            The set of values, one for the x, one for the y.
	 * @param positions
	 *            The positions to set.
	 * @param fillStyle
	 *            The fillStyle to set.
	 */
	public void setup(List chartPointValues, List positions,
			FillStyle fillStyle) {
		setup(chartPointValues, positions);
		setFillStyle(fillStyle);
	}

	/**
	 * Generic serie
	 * 
	 * @param chartPointValues
	 *            The values to set.
	 * @param lineStyle
	 *            The lineStyle to set.
	 */
	public void setup(List chartPointValues, LineStyle lineStyle) {
		setChartPointValues(chartPointValues);
		setLineStyle(lineStyle);
	}

	/**
	 * Generates a double array from a Vector
	 * 
	 * @param vec
	 * @return double[]
	 */
	protected double[] vecToDoubleArray(Vector vec) {
		double[] result = new double[vec.size()];
		Iterator it = vec.iterator();
		int i = 0;
		while (it.hasNext()) {
			Object d = it.next();
			// A Number is used as it stands; a String is parsed, and an unparsable one counts as
			// 0.
			if (d instanceof Number)
			{
				;
			} else if (d instanceof String) {
				try {
					d = new Double((String) d);
				} catch (Exception e) {
					d = new Double(0);
				}
			}
			// Any element that is neither a Number nor a String causes a ClassCastException here.
			result[i++] = ((Number) d).doubleValue();
		}
		return result;
	}

	/**
	 * Generates a string array from a Vector
	 * 
	 * @param vec
	 * @return String[]
	 */
	protected String[] vecToStringArray(Vector vec) {
		String[] result = new String[vec.size()];
		int i = 0;
		Iterator it = vec.iterator();
		while (it.hasNext()) {
			// A null element causes a NullPointerException.
			result[i++] = it.next().toString();
		}
		return result;
	}

}
