package de.obvara.chart;

import de.obvara.graphic.TextStyle;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link ChartSerieGroup} is a collection of {@link ChartSerie} instances to
 * be represented in one single plot.
 */
public class ChartSerieGroup {
	/**
	 * The label types are bit flags: LABEL_ABSOLUTE and LABEL_PERCENT can be combined, and
	 * LABEL_NONE means no bit is set.
	 */
	public static final int LABEL_NONE = 0;

	public static final int LABEL_ABSOLUTE = 1;

	public static final int LABEL_PERCENT = 2;

	private String name = "default";

	private String style = "line";

	private Scale xScale = new Scale();

	private Scale yScale = new Scale();

	private List series = new ArrayList();

	private boolean stacked = false;

	private boolean swapAxis = false;

	private boolean draw3D = false;

	private TextStyle labelStyle = null;

	private String labelSuffix;

	private String labelPrefix;

	private String labelFormat = "######.##";

	private int labelType = LABEL_NONE;

	private Chart chart;

	private Plotter plotter;

	private ChartSerie totalSerie; // only needed when data are stacked

	private HashMap attributes;

	/**
	 * 
	 */
	public ChartSerieGroup() {
		super();
	}

	/**
	 * @param chartSerie
	 */
	public void addChartSerie(ChartSerie chartSerie) {
		// Adding goes through replaceChartSerie with an index past the end, so the new serie is
		// appended and also widens the scale data range.
		replaceChartSerie(getChartSeries().size(), chartSerie);
		chartSerie.setGroup(this);
	}

	/**
	 * @param i
	 */
	public void addLabelType(int i) {
		// Sets the given bits and leaves the others as they are; removeLabelType clears them.
		this.labelType |= i;
	}

	/**
	 * Creates the plotter instance for the style property.
	 * 
	 * @return A plotter instance for this group
	 */
	protected Plotter createPlotter() {
		// Any style other than "line", "bar" or "pie" falls back to a line plotter.
		if (getStyle().equals("line")) {
			return new LinePlotter();
		} else if (getStyle().equals("bar")) {
			return new BarPlotter();
		} else if (getStyle().equals("pie")) {
			return new PiePlotter();
		}
		return new LinePlotter();
	}

	/**
	 * This is a helper method to format a double value according to the
	 * labelFormat string.
	 * 
	 * @param value
	 * @return The formatted value.
	 */
	public String doubleToString(double value) {
		// Without a format the value prints in full, as String.valueOf gives it.
		if (labelFormat == null || labelFormat.equals("")) {
			return String.valueOf(value);
		}
		return new DecimalFormat(labelFormat).format(value);
	}

	/**
	 * @param cs
	 * @param cp
	 * @return The formated label for cp
	 */
	public String formatLabel(ChartSerie cs, ChartPoint cp) {
		if (isLabelTypeNone()) {
			return cp.getLabel();
		}
		double v = cp.getChartValue().getValue();
		// The percentage is relative to the serie total. For a value of 25 in a serie totalling
		// 200, p is 12.5. A total of 0 gives infinity or NaN.
		double p = v * 100 / cs.getTotal();
		double a = p * 3.6;
		// Percent comes before the absolute value, joined by ", ", and the prefix and suffix wrap
		// the whole label. With both flags set and label "A", it reads "A, 12.5 %, 25".
		String label = (cp.getLabel() == null ? "" : cp.getLabel());
		if (isLabelTypePercent()) {
			if (label != null && !label.equals(""))
				label += ", ";
			label += doubleToString(p) + " %";
		}
		if (isLabelTypeAbsolute()) {
			if (label != null && !label.equals(""))
				label += ", ";
			label += doubleToString(v);
		}
		if (getLabelPrefix() != null) {
			label = getLabelPrefix() + label;
		}
		if (getLabelSuffix() != null) {
			label += getLabelSuffix();
		}
		return label;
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
	 * @return Returns the chart.
	 */
	public Chart getChart() {
		return chart;
	}

	/**
	 * @param i
	 * @return The ChartSerie for position.
	 */
	public ChartSerie getChartSerie(int i) {
		return (ChartSerie) getChartSeries().get(i);
	}

	/**
	 * @param name
	 * @return The {@link ChartSerie} instance with <code>name</code>, the
	 *         first one if none matches, or <code>null</code> if the group is
	 *         empty
	 */
	public ChartSerie getChartSerie(String name) {
		// An unknown or null name returns the first serie rather than null; only an empty group
		// gives null.
		if (getChartSeries().size() == 0) {
			return null;
		}
		if (name == null) {
			return (ChartSerie) getChartSeries().get(0);
		}
		for (Iterator iter = getChartSeries().iterator(); iter.hasNext();) {
			ChartSerie element = (ChartSerie) iter.next();
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return (ChartSerie) getChartSeries().get(0);
	}

	/**
	 * @return Returns the series.
	 */
	public List getChartSeries() {
		return series;
	}

	/**
	 * @return The number if BSeries.
	 */
	public int getChartSeriesCount() {
		return getChartSeries().size();
	}

	/**
	 * @return Returns the labelFormat.
	 */
	public String getLabelFormat() {
		return labelFormat;
	}

	/**
	 * @return Returns the labelPrefix.
	 */
	public String getLabelPrefix() {
		return labelPrefix;
	}

	/**
	 * @return Returns the labelStyle.
	 */
	public TextStyle getLabelStyle() {
		if (labelStyle == null) {
			// Without its own style the group uses the chart style, so the chart must be set by
			// then.
			return getChart().getTextStyle();
		}
		return labelStyle;
	}

	/**
	 * @return Returns the labelSuffix.
	 */
	public String getLabelSuffix() {
		return labelSuffix;
	}

	/**
	 * @return Returns the labelType.
	 */
	public int getLabelType() {
		return labelType;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the {@link Plotter} instance for this group.
	 */
	public Plotter getPlotter() {
		if (plotter == null) {
			plotter = createPlotter();
		}
		return plotter;
	}

	/**
	 * @return Returns a {@link Scale} by name.
	 */
	public Scale getScale(String name) {
		if (name == null) {
			return null;
		}
		if (name.equalsIgnoreCase("x")) {
			return getXScale();
		} else if (name.equalsIgnoreCase("y")) {
			return getYScale();
		}
		return null;
	}

	/**
	 * @return Returns the style.
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * Return the total seperate amount of the stacked data values.
	 * 
	 * @return ChartSerie.
	 */
	public ChartSerie getTotalChartSerie() {
		// The total is built once and cached. replaceChartSerie clears it; series changed in other
		// ways are not included until setTotalChartSerie(null) clears it.
		if (totalSerie == null) {
			totalSerie = new ChartSerie();
			int i;
			for (Iterator iter = getChartSeries().iterator(); iter.hasNext();) {
				ChartSerie element = (ChartSerie) iter.next();
				i = 0;
				for (Iterator iter2 = element.getChartPoints().iterator(); iter2
						.hasNext();) {
					// Series of different lengths are summed by index; a longer serie appends new
					// total points.
					if (i >= totalSerie.getSize()) // not yet part of total
					// serie
					{
						totalSerie.addChartPoint(null, ((ChartPoint) iter2
								.next()).getChartValue().getValue());
					} else {
						totalSerie.getChartPointAt(i).getChartValue()
								.incrementValue(
										((ChartPoint) iter2.next())
												.getChartValue().getValue());
					}
					i++;
				}
			}
		}
		return totalSerie;
	}

	/**
	 * @return Returns the xScale.
	 */
	public Scale getXScale() {
		return xScale;
	}

	/**
	 * @return Returns the yScale.
	 */
	public Scale getYScale() {
		return yScale;
	}

	/**
	 * Gives every plotter contained in a {@link ChartSerieGroup} a chance to
	 * initialize itself with information that can only be retrieved when the
	 * data are available.
	 * 
	 * @param chart
	 */
	public void initialize(Chart chart) {
		// The plotter has to initialize before its left and right offsets are read, and the
		// offsets have to be set before the scale limits are computed.
		getPlotter().initialize(chart, this);
		getXScale().setMinOffset(getPlotter().getLeftOffset());
		getXScale().setMaxOffset(getPlotter().getRightOffset());
		getXScale().computeScaleLimits();
		getYScale().computeScaleLimits();
	}

	/**
	 * @return Returns the draw3D.
	 */
	public boolean isDraw3D() {
		return draw3D;
	}

	/**
	 * @return <code>true</code> if the label is printed as value.
	 */
	public boolean isLabelTypeAbsolute() {
		return ((getLabelType() & LABEL_ABSOLUTE) != 0);
	}

	/**
	 * @return <code>true</code> if no label is printed.
	 */
	public boolean isLabelTypeNone() {
		return getLabelType() == LABEL_NONE;
	}

	/**
	 * @return <code>true</code> if the label is printed as percentage.
	 */
	public boolean isLabelTypePercent() {
		return ((getLabelType() & LABEL_PERCENT) != 0);
	}

	/**
	 * @return Returns the stacked.
	 */
	public boolean isStacked() {
		return stacked;
	}

	/**
	 * @return Returns the swapAxis.
	 */
	public boolean isSwapAxis() {
		return swapAxis;
	}

	/**
	 * Commands the plotter instance for his group to paint itself.
	 * 
	 * @param g
	 *            The Graphics2D.
	 * @param rect
	 *            the Rectangle to paint in.
	 */
	public void paint(Graphics2D g, Rectangle rect) {
		getPlotter().paint(g, rect, this);
	}

	/**
	 * @param i
	 */
	public void removeLabelType(int i) {
		this.labelType &= ~i;
	}

	/**
	 * Replaces the ChartSerie at position.
	 * 
	 * @param i
	 *            The position.
	 * @param cs
	 *            The ChartSerie.
	 */
	public void replaceChartSerie(int i, ChartSerie cs) {
		// Any index at or beyond the size appends, and the serie's index becomes its actual slot.
		if (i >= getChartSeries().size()) {
			getChartSeries().add(cs); // add serie
			cs.setIndex(getChartSeries().size() - 1); // set serie index
		} else {
			getChartSeries().set(i, cs); // replace serie
			cs.setIndex(i); // set serie index
		}
		setTotalChartSerie(null); // the cached total must include this serie
		double posi, vali;
		for (int j = 0; j < cs.getSize(); j++) {
			posi = cs.getPositionAt(j);
			// When stacked, the y range follows the cumulative totals rather than the serie's own
			// values. The cached total is cleared above, so it is rebuilt including this serie.
			if (isStacked()) {
				vali = getTotalChartSerie().getValueAt(j);
			} else {
				vali = cs.getValueAt(j);
			}
			// The data range only ever grows; replacing a serie never shrinks it.
			if (posi >= getXScale().getMaxData()) {
				getXScale().setMaxData(posi);
			}
			if (posi < getXScale().getMinData()) {
				getXScale().setMinData(posi);
			}
			if (vali > getYScale().getMaxData()) {
				getYScale().setMaxData(vali);
			}
			if (vali < getYScale().getMinData()) {
				getYScale().setMinData(vali);
			}
		}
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
	 * @param chart
	 *            The chart to set.
	 */
	public void setChart(Chart chart) {
		this.chart = chart;
	}

	/**
	 * @param chartSeries
	 *            The series to set.
	 */
	public void setChartSeries(List chartSeries) {
		this.series = chartSeries;
	}

	/**
	 * @param draw3D
	 *            The draw3D to set.
	 */
	public void setDraw3D(boolean draw3D) {
		this.draw3D = draw3D;
	}

	/**
	 * @param labelFormat
	 *            The labelFormat to set.
	 */
	public void setLabelFormat(String labelFormat) {
		this.labelFormat = labelFormat;
	}

	/**
	 * @param labelPrefix
	 *            The labelPrefix to set.
	 */
	public void setLabelPrefix(String labelPrefix) {
		this.labelPrefix = labelPrefix;
	}

	/**
	 * @param labelStyle
	 *            The labelStyle to set.
	 */
	public void setLabelStyle(TextStyle labelStyle) {
		this.labelStyle = labelStyle;
	}

	/**
	 * @param labelSuffix
	 *            The labelSuffix to set.
	 */
	public void setLabelSuffix(String labelSuffix) {
		this.labelSuffix = labelSuffix;
	}

	/**
	 * @param labelType
	 *            The labelType to set.
	 */
	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param plotter
	 *            The plotter to set.
	 */
	public void setPlotter(Plotter plotter) {
		this.plotter = plotter;
	}

	/**
	 * @param stacked
	 *            The stacked to set.
	 */
	public void setStacked(boolean stacked) {
		this.stacked = stacked;
	}

	/**
	 * @param style
	 *            The style to set.
	 */
	public void setStyle(String style) {
		if (style == null) {
			return;
		}
		this.style = style;
		// Clearing the plotter makes the next getPlotter create one that matches the new style.
		setPlotter(null); // force creating new one...
	}

	/**
	 * @param swapAxis
	 *            The swapAxis to set.
	 */
	public void setSwapAxis(boolean swapAxis) {
		this.swapAxis = swapAxis;
	}

	/**
	 * @param totalSerie
	 *            the total serie to set
	 */
	public void setTotalChartSerie(ChartSerie totalSerie) {
		this.totalSerie = totalSerie;
	}

	/**
	 * @param scaleX
	 *            The xScale to set.
	 */
	public void setXScale(Scale scaleX) {
		this.xScale = scaleX;
	}

	/**
	 * @param scaleY
	 *            The yScale to set.
	 */
	public void setYScale(Scale scaleY) {
		this.yScale = scaleY;
	}
}
