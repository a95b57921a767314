/*
 * Lays out and paints one chart axis: its line, tick marks, tick labels, grid lines and an
 * optional zero line, converting data values to pixels through a Scale. Ticks come from
 * tickPositions when set, otherwise from the scale's minimum data stepped by minorTickInterval
 * until past the maximum; every majorTickFrequency-th tick is major, longer and labelled. Layout
 * code sizes the axis depth from label metrics, fits its length with fitToRectAdjusting while
 * writing the screen range back into the scale, and places the line with
 * setAxisPositionRelativeTo. Orientation and position setters rerun computeTickAttributes, so a
 * tick direction set before them may be overwritten.
 */
package de.obvara.chart;

import de.obvara.graphic.LineStyle;
import de.obvara.tools.string.StringTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An Axis is an active chart element that displays and labels a graphical scale
 * in specified positions.
 */
public class Axis extends ChartComponent {
	/**
	 * Orientation codes: HORIZONTAL axes use the "x" scale and VERTICAL ones the "y" scale (see
	 * getDimension).
	 */
	public final static int HORIZONTAL = 0;

	public final static int VERTICAL = 1;

	/**
	 * Placement codes read by setAxisPositionRelativeTo, computeTickAttributes and
	 * fitToRectAdjusting; MIN puts a horizontal axis at the perpendicular scale's screen maximum
	 * and a vertical one at its screen minimum, and ZERO puts either at the screen coordinate of
	 * data 0.
	 */
	public final static int MIN = 0;

	public final static int MAX = 1;

	public final static int ZERO = 2;

	public final static int USERDEFINED = 3;

	/**
	 * With TICK_STANDARD the line runs along the top (horizontal) or left (vertical) edge of the
	 * component and ticks grow down or right; TICK_REVERSE puts the line on the bottom or right
	 * edge, with ticks growing up or left.
	 */
	public final static int TICK_REVERSE = 1;

	public final static int TICK_STANDARD = 0;

	private Scale scale;

	/**
	 * When false, tick index 0 gets no tick, label or grid line.
	 */
	private boolean tickAtBase = true;

	public boolean verticalLabels = false;

	private int orientation = HORIZONTAL;

	/**
	 * Fixed label strings used instead of formatted numbers; the n-th entry goes to the n-th drawn
	 * major tick, and each element must be a String.
	 */
	private List tickLabels = null;

	private AxisLabel label;

	public boolean logarithmicIntervals = false;

	private LineStyle majorGridStyle = null;

	/**
	 * A tick index i is major when i % majorTickFrequency == 0, counted from index 0 even when
	 * that tick is skipped.
	 */
	private int majorTickFrequency = 1;

	public int majorTickLength = 9;

	private LineStyle minorGridStyle = null;

	/**
	 * Step between generated ticks, in data units; only used while tickPositions is null.
	 */
	private double minorTickInterval = -1;

	public int minorTickLength = 4;

	private int position = MIN;

	private int tickDirection = TICK_STANDARD;

	/**
	 * DecimalFormat pattern for numeric labels, e.g. 3.14159 becomes "3.14"; null or empty falls
	 * back to Double.toString.
	 */
	private String tickLabelFormat = "#0.00";

	private String tickLabelPrefix = "";

	private String tickLabelSuffix = "";

	/**
	 * Explicit tick values in data units; when non-null they replace the generated ticks.
	 */
	private double[] tickPositions;

	private LineStyle zeroLineStyle = null;

	/**
	 * Both setters run computeTickAttributes, so tick direction and tickAtBase start from the
	 * orientation/position pair.
	 */
	public Axis(int orientation, int position) {
		setOrientation(orientation);
		setPosition(position);
	}

	/**
	 * The getAxisDistance methods give how far the axis line lies from each edge of the
	 * component's bounds, matching where paintForegroundAxis draws it; e.g. a horizontal
	 * TICK_STANDARD axis has its line on the top edge, so its bottom distance is the full height.
	 * Tick directions other than the two constants throw.
	 */
	public int getAxisDistanceBottom() {
		if (getOrientation() == VERTICAL) {
			return 0;
		}
		if (getTickDirection() == TICK_STANDARD) {
			return getHeight();
		}
		if (getTickDirection() == TICK_REVERSE) {
			return 0;
		}
		throw new RuntimeException("not implemented");
	}

	public int getAxisDistanceLeft() {
		if (getOrientation() == HORIZONTAL) {
			return 0;
		}
		if (getTickDirection() == TICK_STANDARD) {
			return 0;
		}
		if (getTickDirection() == TICK_REVERSE) {
			return getWidth();
		}
		throw new RuntimeException("not implemented");
	}

	public int getAxisDistanceRight() {
		if (getOrientation() == HORIZONTAL) {
			return 0;
		}
		if (getTickDirection() == TICK_STANDARD) {
			return getWidth();
		}
		if (getTickDirection() == TICK_REVERSE) {
			return 0;
		}
		throw new RuntimeException("not implemented");
	}

	public int getAxisDistanceTop() {
		if (getOrientation() == VERTICAL) {
			return 0;
		}
		if (getTickDirection() == TICK_STANDARD) {
			return 0;
		}
		if (getTickDirection() == TICK_REVERSE) {
			return getHeight();
		}
		throw new RuntimeException("not implemented");
	}

	/**
	 * scale is the perpendicular one; only the coordinate across the axis changes, and moveAxisTo
	 * offsets the bounds so the line itself lands on the chosen screen coordinate. Other
	 * positions, such as USERDEFINED, leave the axis where it is.
	 */
	public void setAxisPositionRelativeTo(Scale scale) {
		if (getOrientation() == HORIZONTAL) {
			if (getPosition() == MIN) {
				moveAxisTo(getX(), scale.getScreenMax());
			}
			if (getPosition() == ZERO) {
				moveAxisTo(getX(), scale.getScreenCoord(0));
			}
			if (getPosition() == MAX) {
				moveAxisTo(getX(), scale.getScreenMin());
			}
		}
		if (getOrientation() == VERTICAL) {
			if (getPosition() == MIN) {
				moveAxisTo(scale.getScreenMin(), getY());
			}
			if (getPosition() == ZERO) {
				moveAxisTo(scale.getScreenCoord(0), getY());
			}
			if (getPosition() == MAX) {
				moveAxisTo(scale.getScreenMax(), getY());
			}
		}
	}

	/**
	 * Axis is drawn in black by default.
	 */
	@Override
	public LineStyle getDefaultLineStyle() {
		return new LineStyle(new BasicStroke(2.0f), Color.black);
	}

	public String getDimension() {
		if (getOrientation() == HORIZONTAL) {
			return "x";
		}
		return "y";
	}

	/**
	 * label must be non-null; it receives the chart this axis has at the time of the call.
	 */
	public void setLabel(AxisLabel label) {
		this.label = label;
		this.label.setChart(getChart());
		this.label.setParent(this);
	}

	public AxisLabel getLabel() {
		return label;
	}

	/**
	 * Counts the newline-separated lines of each custom label and returns the largest count;
	 * StringTokenizer drops empty lines, so "a\n\nb" counts 2. Without custom labels the result is
	 * 1, and an empty list gives 0.
	 */
	public int getLineCount() {
		int maxCount = 0;
		if (getTickLabels() == null) {
			return 1;
		}
		for (int i = 0, size = getTickLabels().size(); i < size; i++) {
			int count = 0;
			StringTokenizer tokenizer = new StringTokenizer((String) getTickLabels().get(
					i), "\n");
			while (tokenizer.hasMoreElements()) {
				count++;
				tokenizer.nextToken();
			}
			if (count > maxCount) {
				maxCount = count;
			}
		}
		return maxCount;
	}

	/**
	 * Applies the text style to g as a side effect before reading the font height.
	 */
	public int getLineHeight(Graphics2D g) {
		getTextStyle().formatGraphics(g);
		return g.getFontMetrics().getHeight();
	}

	/**
	 * Picks the label with the most characters (later ones win ties) and returns its pixel width,
	 * which can differ from the label that is widest in pixels. Without custom labels it compares
	 * the formatted maximum and minimum data, e.g. "-1000.00" against "50.00".
	 */
	public int getLineLength(Graphics2D g) {
		int result = 0;
		String text = "";
		getTextStyle().formatGraphics(g);
		if (getTickLabels() != null) {
			for (int i = 0; i < getTickLabels().size(); i++) {
				String s = format(i, 0);
				if (s.length() >= text.length()) {
					text = s;
				}
			}
		}
		else {
			text = format(0, getScale().getMaxData());
			String s = format(0, getScale().getMinData());
			if (s.length() >= text.length()) {
				text = s;
			}
		}
		result = g.getFontMetrics().stringWidth(text);
		return result;
	}

	public void setMajorGridStyle(LineStyle majorGridStyle) {
		this.majorGridStyle = majorGridStyle;
	}

	public LineStyle getMajorGridStyle() {
		return majorGridStyle;
	}

	public void setMajorTickFrequency(int majorTickFrequency) {
		this.majorTickFrequency = majorTickFrequency;
	}

	public int getMajorTickFrequency() {
		return majorTickFrequency;
	}

	public void setMajorTickLength(int majorTickLength) {
		this.majorTickLength = majorTickLength;
	}

	public int getMajorTickLength() {
		return majorTickLength;
	}

	public void setMinorGridStyle(LineStyle minorGridStyle) {
		this.minorGridStyle = minorGridStyle;
	}

	public LineStyle getMinorGridStyle() {
		return minorGridStyle;
	}

	public void setMinorTickInterval(double minorTickInterval) {
		this.minorTickInterval = minorTickInterval;
	}

	public double getMinorTickInterval() {
		return minorTickInterval;
	}

	public void setMinorTickLength(int minorTickLength) {
		this.minorTickLength = minorTickLength;
	}

	public int getMinorTickLength() {
		return minorTickLength;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		computeTickAttributes();
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Set the position of the axis. Valid positions are MIN, MAX, or ZERO
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
		computeTickAttributes();
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int getPreferredHeight(Graphics2D g) {
		// Only horizontal axes have a preferred height: line count times line height plus the
		// major tick and 3 pixels of padding, e.g. 2 * 15 + 9 + 3 = 42; vertical axes return 0.
		int result = 0;
		if (getOrientation() == HORIZONTAL) {
			result = getLineCount() * getLineHeight(g) + getMajorTickLength() + 3;
		}
		return result;
	}

	@Override
	public int getPreferredWidth(Graphics2D g) {
		// Vertical axes need the longest label plus the major tick and 3 pixels, e.g. 40 + 9 + 3 =
		// 52; horizontal axes report 20.
		int result = 20;
		if (getOrientation() == VERTICAL) {
			result = getLineLength(g) + getMajorTickLength() + 3;
		}
		return result;
	}

	public void setScale(Scale scale) {
		this.scale = scale;
	}

	public Scale getScale() {
		// Without an explicit scale, this looks up the chart's default serie group scale for "x"
		// or "y" on every call; the result is not stored.
		if (scale == null) {
			return getChart().getChartSerieGroup(null).getScale(getDimension());
		}
		return scale;
	}

	public void setTickAtBase(boolean tickAtBase) {
		this.tickAtBase = tickAtBase;
	}

	public boolean isTickAtBase() {
		return tickAtBase;
	}

	public void setTickDirection(int tickDirection) {
		this.tickDirection = tickDirection;
	}

	public int getTickDirection() {
		return tickDirection;
	}

	public void setTickLabelFormat(String tickLabelFormat) {
		this.tickLabelFormat = tickLabelFormat;
	}

	public String getTickLabelFormat() {
		return tickLabelFormat;
	}

	public void setTickLabelPrefix(String tickLabelPrefix) {
		this.tickLabelPrefix = tickLabelPrefix;
	}

	public String getTickLabelPrefix() {
		return tickLabelPrefix;
	}

	public void setTickLabelSuffix(String tickLabelSuffix) {
		this.tickLabelSuffix = tickLabelSuffix;
	}

	public String getTickLabelSuffix() {
		return tickLabelSuffix;
	}

	public void setTickLabels(List tickLabelValues) {
		this.tickLabels = tickLabelValues;
	}

	public List getTickLabels() {
		return this.tickLabels;
	}

	public void setTickPositions(double[] tickPositions) {
		this.tickPositions = tickPositions;
	}

	/**
	 * Each element must be a Number; values are copied in iteration order.
	 */
	public void setTickPositions(List tickPositions) {
		double[] result = new double[tickPositions.size()];
		int n = 0;
		for (Iterator it = tickPositions.iterator(); it.hasNext();) {
			result[n] = ((Number) it.next()).doubleValue();
			n++;
		}
		this.tickPositions = result;
	}

	public double[] getTickPositions() {
		return tickPositions;
	}

	/**
	 * Only the depth across the axis changes; its length is left to fitToRectAdjusting.
	 */
	public void setToPreferredDepth(Graphics2D g) {
		if (getOrientation() == HORIZONTAL) {
			resizeTo(getWidth(), getPreferredHeight(g));
		}
		if (getOrientation() == VERTICAL) {
			resizeTo(getPreferredWidth(g), getHeight());
		}
	}

	public void setVerticalLabels(boolean verticalLabels) {
		this.verticalLabels = verticalLabels;
	}

	public void setZeroLineStyle(LineStyle zeroLineStyle) {
		this.zeroLineStyle = zeroLineStyle;
	}

	public LineStyle getZeroLineStyle() {
		return zeroLineStyle;
	}

	/**
	 * Only the listed orientation/position pairs change anything; the others keep the current tick
	 * direction. tickAtBase is never set back to true here, so a horizontal ZERO axis moved to
	 * another position keeps skipping its base tick.
	 */
	public void computeTickAttributes() {
		if ((getPosition() == MAX) && (getOrientation() == HORIZONTAL)) {
			setTickDirection(TICK_REVERSE);
		}
		if ((getPosition() == ZERO) && (getOrientation() == HORIZONTAL)) {
			setTickAtBase(false);
		}
		if ((getPosition() == MAX) && (getOrientation() == VERTICAL)) {
			setTickDirection(TICK_STANDARD);
		}
		if ((getPosition() == MIN) && (getOrientation() == VERTICAL)) {
			setTickDirection(TICK_REVERSE);
		}
	}

	/**
	 * Fits the axis length into rect, leaving room for perpendicular axes, and writes the new
	 * screen range into the scale. For each position it collects the space those axes take on
	 * either side of their lines; in the vertical branch the "Left" variables hold top offsets and
	 * the "Right" ones bottom limits. axes may contain nulls, and this axis itself is skipped by
	 * the orientation test.
	 */
	public void fitToRectAdjusting(Rectangle rect, Axis[] axes) {
		int minLeft;
		int zeroLeft;
		int maxLeft;
		int minRight;
		int zeroRight;
		int maxRight;

		if (getOrientation() == HORIZONTAL) {
			minLeft = zeroLeft = maxLeft = 0;
			minRight = zeroRight = maxRight = (int) rect.getWidth();
			for (int i = 0; i < axes.length; i++) {
				if ((axes[i] != null) && (axes[i].getOrientation() == VERTICAL)) {
					if (axes[i].getPosition() == MIN) {
						minLeft = Math.max(minLeft, axes[i].getAxisDistanceLeft());
						minRight = Math.min(minRight, (int) rect.getWidth()
								- axes[i].getAxisDistanceRight());
					}
					if (axes[i].getPosition() == ZERO) {
						zeroLeft = Math.max(zeroLeft, axes[i].getAxisDistanceLeft());
						zeroRight = Math.min(zeroRight, (int) rect.getWidth()
								- axes[i].getAxisDistanceRight());
					}
					if (axes[i].getPosition() == MAX) {
						maxLeft = Math.max(maxLeft, axes[i].getAxisDistanceLeft());
						maxRight = Math.min(maxRight, (int) rect.getWidth()
								- axes[i].getAxisDistanceRight());
					}
				}
			}
			// The length starts after MIN-side axes and ends before MAX-side axes; the scale's
			// screen range must follow every move and resize, because the zero checks below read
			// getScreenCoord.
			moveTo((int) rect.getX() + minLeft, getY());
			resizeTo(maxRight - minLeft, getHeight());
			getScale().setScreenMin(getX());
			getScale().setScreenMax(getX() + getWidth());

			// If data 0 falls left of the room a ZERO axis needs, the left end is pulled in.
			// Example: x 0, width 400, zeroLeft 40, zero at pixel 20: delta = 360/380 ≈ 0.947,
			// newLeft = (int)(400 * 0.053) = 21, so the axis spans 21..400.
			if ((getScale().getMinData() <= 0)
					&& (getScale().getScreenCoord(0) < getX() + zeroLeft)) {
				double delta = (double) (getWidth() - zeroLeft)
						/ (getX() + getWidth() - getScale().getScreenCoord(0));
				int newLeft = (int) (getWidth() * (1 - delta));
				moveTo(getX() + newLeft, getY());
				resizeTo(getWidth() - newLeft, getHeight());
				getScale().setScreenMin(getX());
			}
			// Mirror of the left case: when zero lies beyond x + zeroRight, the right end is cut
			// by width * (1 - zeroRight / (zero - x)) pixels, and only the screen maximum changes.
			if ((getScale().getMaxData() >= 0)
					&& (getScale().getScreenCoord(0) > getX() + zeroRight)) {
				double delta = (double) (zeroRight)
						/ (getScale().getScreenCoord(0) - getX());
				int newRight = (int) (getWidth() * (1 - delta));
				resizeTo(getWidth() - newRight, getHeight());
				getScale().setScreenMax(getX() + getWidth());
			}
		}
		if (getOrientation() == VERTICAL) {
			minLeft = zeroLeft = maxLeft = 0;
			minRight = zeroRight = maxRight = (int) rect.getHeight();
			for (int i = 0; i < axes.length; i++) {
				if ((axes[i] != null) && (axes[i].getOrientation() == HORIZONTAL)) {
					if (axes[i].getPosition() == MIN) {
						minLeft = Math.max(minLeft, axes[i].getAxisDistanceTop());
						minRight = Math.min(minRight, (int) rect.getHeight()
								- axes[i].getAxisDistanceBottom());
					}
					if (axes[i].getPosition() == ZERO) {
						zeroLeft = Math.max(zeroLeft, axes[i].getAxisDistanceTop());
						zeroRight = Math.min(zeroRight, (int) rect.getHeight()
								- axes[i].getAxisDistanceBottom());
					}
					if (axes[i].getPosition() == MAX) {
						maxLeft = Math.max(maxLeft, axes[i].getAxisDistanceTop());
						maxRight = Math.min(maxRight, (int) rect.getHeight()
								- axes[i].getAxisDistanceBottom());
					}
				}
			}
			// A vertical axis starts below MAX-positioned horizontal axes and ends above
			// MIN-positioned ones, matching setAxisPositionRelativeTo, which puts a horizontal MAX
			// axis at the scale's screen minimum.
			moveTo(getX(), (int) rect.getY() + maxLeft);
			resizeTo(getWidth(), minRight - maxLeft);
			getScale().setScreenMin(getY());
			getScale().setScreenMax(getY() + getHeight());

			// Here the top end is checked against the data maximum and the bottom end against the
			// data minimum, the reverse of the horizontal branch; the arithmetic is the same, with
			// y and height.
			if ((getScale().getMaxData() >= 0)
					&& (getScale().getScreenCoord(0) < getY() + zeroLeft)) {
				double delta = (double) (getHeight() - zeroLeft)
						/ (getY() + getHeight() - getScale().getScreenCoord(0));
				int newLeft = (int) (getHeight() * (1 - delta));
				moveTo(getX(), getY() + newLeft);
				resizeTo(getWidth(), getHeight() - newLeft);
				getScale().setScreenMin(getY());
			}
			if ((getScale().getMinData() <= 0)
					&& (getScale().getScreenCoord(0) > getY() + zeroRight)) {
				double delta = (double) (zeroRight)
						/ (getScale().getScreenCoord(0) - getY());
				int newRight = (int) (getHeight() * (1 - delta));
				resizeTo(getWidth(), getHeight() - newRight);
				getScale().setScreenMax(getY() + getHeight());
			}
		}
	}

	/**
	 * With custom labels, data is ignored and index selects the string; an index past the list
	 * gives null when no prefix or suffix is set, and paintForegroundAxisLabel then draws nothing.
	 * Otherwise data is formatted, e.g. prefix "$" and pattern "#0.00" turn 3.5 into "$3.50".
	 */
	public String format(int index, double data) {
		String result = null;

		if (getTickLabels() != null) {
			if (getTickLabels().size() > index) {
				result = (String) getTickLabels().get(index);
			}
		}
		else {
			if ((getTickLabelFormat() != null) && (getTickLabelFormat().length() > 0)) {
				DecimalFormat format = new DecimalFormat(getTickLabelFormat());
				result = format.format(data);
			}
			else {
				result = new Double(data).toString();
			}
		}
		if ((getTickLabelSuffix() != null) && (getTickLabelSuffix().length() > 0)) {
			result = result + getTickLabelSuffix();
		}
		if ((getTickLabelPrefix() != null) && (getTickLabelPrefix().length() > 0)) {
			result = getTickLabelPrefix() + result;
		}
		return result;
	}

	/**
	 * Converts a line position into component bounds; e.g. a vertical TICK_REVERSE axis 40 wide
	 * asked to sit at x 100 is moved to x 60, so its right-edge line is at 100.
	 */
	public void moveAxisTo(int x, int y) {
		moveTo(x - getAxisDistanceLeft(), y - getAxisDistanceTop());
	}

	@Override
	public void paintBackground(Graphics2D g) {
		// Same tick walk as paintForeground, but drawing only grid lines; e.g. min 0, max 10,
		// interval 2.5 and frequency 2 give ticks 0, 2.5, 5, 7.5 and 10, with the major grid at 0,
		// 5 and 10.
		for (int i = 0;; i++) {
			double tickValue;
			if (tickPositions != null) {
				if (i >= tickPositions.length) {
					return;
				}
				tickValue = tickPositions[i];
			}
			else {
				tickValue = getScale().getMinData() + getMinorTickInterval() * i;
				if (tickValue > getScale().getMaxData()) {
					return;
				}
			}
			int tickAt = getScale().getScreenCoord(tickValue);
			if ((i > 0) || isTickAtBase()) {
				if (i % majorTickFrequency == 0) {
					this.paintBackgroundAxisGrid(g, tickAt, getMajorGridStyle());
				}
				else {
					this.paintBackgroundAxisGrid(g, tickAt, getMinorGridStyle());
				}
			}
		}
	}

	/**
	 * A null style means that grid is off; the line spans the plot area across the axis at screen
	 * coordinate at.
	 */
	public void paintBackgroundAxisGrid(Graphics2D g, int at, LineStyle lineStyle) {
		if (lineStyle == null) {
			return;
		}
		lineStyle.formatGraphics(g);

		if (orientation == HORIZONTAL) {
			g.drawLine(at, (int) getChart().getPlotArea().getMinY(), at,
					(int) getChart().getPlotArea().getMaxY());
		}
		else {
			g.drawLine((int) getChart().getPlotArea().getMinX(), at,
					(int) getChart().getPlotArea().getMaxX(), at);
		}
	}

	@Override
	public void paintForeground(Graphics2D g) {
		// The axis line is painted first, so ticks and labels sit on top of it.
		this.paintForegroundAxis(g);
		// i counts all ticks, j counts the labels drawn at major ticks
		for (int i = 0, j = 0;; i++) {
			double tickValue;
			if (tickPositions != null) {
				if (i >= tickPositions.length) {
					return;
				}
				tickValue = tickPositions[i];
			}
			else {
				tickValue = getScale().getMinData() + getMinorTickInterval() * i;
				if (tickValue > getScale().getMaxData()) {
					return;
				}
			}
			int tickAt = getScale().getScreenCoord(tickValue);
			// Reapplied on every tick because paintForegroundAxisTick switches g to the line
			// style, while labels take g's current font and paint.
			this.getTextStyle().formatGraphics(g);
			if ((i > 0) || tickAtBase) {
				if (i % majorTickFrequency == 0) {
					this.paintForegroundAxisTick(g, tickAt, getMajorTickLength());
					this.paintForegroundAxisLabel(g, j, tickValue, tickAt,
							getMajorTickLength());
					j++;
				}
				else {
					this.paintForegroundAxisTick(g, tickAt, getMinorTickLength());
				}
			}
		}
	}

	public void paintForegroundAxis(Graphics2D g) {
		// Screen coordinate of data 0; the zero line is drawn across the whole plot area, but only
		// when a zero line style is set and this coordinate is not 0.
		double zeroPosition = getScale().getScreenCoord(0);
		getLineStyle().formatGraphics(g);
		if (orientation == HORIZONTAL) {
			if (getTickDirection() == TICK_STANDARD) {
				g.drawLine(getX(), getY(), getX() + getWidth(), getY());
			}
			else {
				g.drawLine(getX(), getY() + getHeight(), getX() + getWidth(), getY()
						+ getHeight());
			}
			if ((zeroPosition != 0) && (zeroLineStyle != null)) {
				getZeroLineStyle().formatGraphics(g);

				g.drawLine((int) zeroPosition, (int) getChart().getPlotArea().getMinY(),
						(int) zeroPosition, (int) getChart().getPlotArea().getMaxY());
			}
		}
		else {
			if (getTickDirection() == TICK_STANDARD) {
				g.drawLine(getX(), getY(), getX(), getY() + getHeight());
			}
			else {
				g.drawLine(getX() + getWidth(), getY(), getX() + getWidth(), getY()
						+ getHeight());
			}
			if ((zeroPosition != 0) && (zeroLineStyle != null)) {
				getZeroLineStyle().formatGraphics(g);
				g.drawLine((int) getChart().getPlotArea().getMinX(), (int) zeroPosition,
						(int) getChart().getPlotArea().getMaxX(), (int) zeroPosition);
			}
		}
	}

	/**
	 * Labels sit beyond the tick end with 3 pixels of padding. Horizontal labels are centred on
	 * the tick using the first line's width; with TICK_REVERSE the first baseline is raised by
	 * (lineCount - 1) lines, so a label with lineCount lines ends just above the tick. Vertical
	 * labels are left- or right-aligned, and their baseline is lowered by 0.4 of the line height,
	 * e.g. 6 pixels for a 15-pixel font, to centre them on the tick.
	 */
	public void paintForegroundAxisLabel(Graphics2D g, int listIndex, double data, int at,
			int tickLength) {
		String label = format(listIndex, data);
		if (label == null) {
			return;
		}
		int width = g.getFontMetrics().stringWidth(
				StringTools.getFirstLine(label));
		int height = g.getFontMetrics().getHeight();
		int lx = 0;
		int ly = 0;
		if (orientation == HORIZONTAL) {
			if (getTickDirection() == TICK_STANDARD) {
				ly = getY() + tickLength + height + 3;
			}
			else {
				ly = getY() + getHeight() - (getLineCount() - 1) * height - tickLength - 3;
			}
			lx = at - width / 2;
		}
		else {
			if (getTickDirection() == TICK_STANDARD) {
				lx = getX() + tickLength + 3;
			}
			else {
				lx = getX() + getWidth() - tickLength - width - 3;
			}
			ly = at + (int) (height * 0.4);
		}

		// Each line is drawn one line height below the previous one; an AttributedString carries
		// g's font and paint into drawString.
		StringTokenizer tokenizer = new StringTokenizer(label, "\n");
		for (int k = 0; tokenizer.hasMoreElements(); k++) {
			String str = tokenizer.nextToken();
			if ((str != null) && (str.length() > 0)) {
				AttributedString as = new AttributedString(str);
				as.addAttribute(TextAttribute.FONT, g.getFont());
				as.addAttribute(TextAttribute.FOREGROUND, g.getPaint());
				g.drawString(as.getIterator(), (float) lx, (float) (ly + k * height));
			}

		}
	}

	/**
	 * A zero length draws nothing; ticks grow from the axis line into the component, matching the
	 * edge chosen in paintForegroundAxis.
	 */
	public void paintForegroundAxisTick(Graphics2D g, int at, int tickLength) {
		if (tickLength == 0) {
			return;
		}
		getLineStyle().formatGraphics(g);
		if (orientation == HORIZONTAL) {
			if (getTickDirection() == TICK_STANDARD) {
				g.drawLine(at, getY(), at, getY() + tickLength);
			}
			else {
				g.drawLine(at, getY() + getHeight(), at, getY() + getHeight() - tickLength);
			}
		}
		else {
			if (getTickDirection() == TICK_STANDARD) {
				g.drawLine(getX(), at, getX() + tickLength, at);
			}
			else {
				g.drawLine(getX() + getWidth(), at, getX() + getWidth() - tickLength, at);
			}
		}
	}
}
