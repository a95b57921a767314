/*
 * Holds the serie groups, an optional title and legend, and up to three axes (x, y and a second
 * y), and lays them out and paints them onto one component. paint first initializes every group,
 * reverses its y scale and gives all x scales the largest plotter offsets. layoutComponents then
 * cuts the margin box down by title, legend and axes and keeps the rest as the plot area, after
 * which the other groups copy the first group's screen range. paintForeground draws axes, groups,
 * border, title and legend in that order. The first group in the list acts as the default group
 * for layout and for lookups by a null name.
 */
package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;
import de.obvara.graphic.StandardComponent2D;
import de.obvara.graphic.TextStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Chart extends StandardComponent2D {

	/**
	 * Groups in insertion order; index 0 is the default group used by layout.
	 */
	private List chartSerieGroups;

	private Title title;

	private Legend legend;

	/**
	 * Axes by slot: 0 is x, 1 is y and 2 is the second y; a null slot means the axis is absent.
	 */
	private Axis[] axes;
	private Rectangle plotArea;
	/**
	 * Margins are fractions of the component's width or height, 0.1 by default.
	 */
	private double bottomMargin;
	private double topMargin;
	private double leftMargin;
	private double rightMargin;
	/**
	 * Pixel edges of the margin box, recomputed on each layoutComponents call.
	 */
	int definedLeft;
	int definedRight;
	int definedTop;
	int definedBottom;

	public Chart() {
		this(800, 600);
	}

	public Chart(int width, int height) {
		super(width, height);
		this.chartSerieGroups = new ArrayList();
		this.plotArea = new Rectangle();
		this.bottomMargin = 0.1;
		this.topMargin = 0.1;
		this.leftMargin = 0.1;
		this.rightMargin = 0.1;
		this.definedLeft = 0;
		this.definedRight = 0;
		this.definedTop = 0;
		this.definedBottom = 0;
		this.axes = new Axis[3];
		// Subclass hook, run after every field is set.
		initialize();
	}

	public Axis getAxis(String name) {
		// Names match case-insensitively; x, y and y2 create their axis on first request, and any
		// other name returns null without changing anything.
		if (name == null) {
			return null;
		}
		if (name.equalsIgnoreCase("x")) {
			if (getXAxis() == null) {
				setXAxis(new Axis(0, 0));
			}
			return getXAxis();
		}
		if (name.equalsIgnoreCase("y")) {
			if (getYAxis() == null) {
				setYAxis(new Axis(1, 0));
			}
			return getYAxis();
		}
		if (name.equalsIgnoreCase("y2")) {
			if (getY2Axis() == null) {
				setY2Axis(new Axis(1, 0));
			}
			return getY2Axis();
		}
		return null;
	}

	/**
	 * @param bottomMargin
	 *            The bottomMargin to set.
	 */
	public void setBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	/**
	 * @return Returns the bottomMargin.
	 */
	public double getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * A null name returns the first group. With no groups at all, a group with the given name,
	 * which may be null, is created. An unknown name creates a new group.
	 */
	public ChartSerieGroup getChartSerieGroup(String name) {
		// if no SerieGroup has been created then create one and add it to the
		// list.
		if (getChartSerieGroups().size() == 0) {
			return createChartSerieGroup(name, null);
		}
		if (name == null) {
			return (ChartSerieGroup) getChartSerieGroups().get(0);
		}
		for (Iterator iter = getChartSerieGroups().iterator(); iter.hasNext();) {
			ChartSerieGroup serieGroup = (ChartSerieGroup) iter.next();
			if (name.equals(serieGroup.getName())) {
				return serieGroup;
			}
		}
		// user specified a group that doesn't exist yet
		// let's create one with the specified name
		ChartSerieGroup serieGroup = createChartSerieGroup(name, null);
		// we need to set the scales of this group to those of
		// the default group
		serieGroup
				.setXScale(((ChartSerieGroup) getChartSerieGroups().get(0)).getXScale());
		serieGroup
				.setYScale(((ChartSerieGroup) getChartSerieGroups().get(0)).getYScale());
		return serieGroup;
	}

	public void setChartSerieGroups(List list) {
		// Replaces the list without linking its groups to this chart, which addChartSerieGroup
		// does.
		this.chartSerieGroups = list;
	}

	/**
	 * @return Returns the chartSerieGroups.
	 */
	public List getChartSerieGroups() {
		return chartSerieGroups;
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#getDefaultBackground()
	 */
	@Override
	public FillStyle getDefaultBackground() {
		return new FillStyle(Color.white);
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#getDefaultTextStyle()
	 */
	@Override
	public TextStyle getDefaultTextStyle() {
		// Font size is height / 50 in integer arithmetic: 12 for a height of 600, and 0 below a
		// height of 50.
		return new TextStyle("Arial", Font.PLAIN, getHeight() / 50, Color.black);
	}

	/**
	 * @param leftMargin
	 *            The leftMargin to set.
	 */
	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * @return Returns the leftMargin.
	 */
	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
		// The legend is linked back to this chart; passing null removes it, which makes hasLegend
		// false.
		if (this.legend != null) {
			this.legend.setChart(this);
		}
	}

	public Legend getLegend() {
		// Creates a legend on first access, so calling getLegend also turns the legend on for
		// paintForeground.
		if (legend == null) {
			setLegend(new Legend());
		}
		return legend;
	}

	/**
	 * @return Returns the plotArea.
	 */
	public Rectangle getPlotArea() {
		return plotArea;
	}

	/**
	 * @param rightMargin
	 *            The rightMargin to set.
	 */
	public void setRightMargin(double rightMargin) {
		this.rightMargin = rightMargin;
	}

	/**
	 * @return Returns the rightMargin.
	 */
	public double getRightMargin() {
		return rightMargin;
	}

	public void setTitle(Title title) {
		this.title = title;
		if (this.title != null) {
			this.title.setChart(this);
		}
	}

	public Title getTitle() {
		if (title == null) {
			// Likewise creates an empty title on first access, which turns the title on.
			setTitle(new Title(""));
		}
		return title;
	}

	/**
	 * @param topMargin
	 *            The topMargin to set.
	 */
	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * @return Returns the topMargin.
	 */
	public double getTopMargin() {
		return topMargin;
	}

	public void setXAxis(Axis axis) {
		// A null axis only clears the slot; a non-null one gets this chart as both chart and
		// parent.
		axes[0] = axis;
		if (axis == null)
			return;
		axis.setChart(this);
		axis.setParent(this);
	}

	public Axis getXAxis() {
		return axes[0];
	}

	public void setY2Axis(Axis axis) {
		axes[2] = axis;
		if (axis == null)
			return;
		axis.setChart(this);
		axis.setParent(this);
	}

	public Axis getY2Axis() {
		return axes[2];
	}

	public void setYAxis(Axis axis) {
		axes[1] = axis;
		if (axis == null)
			return;
		axis.setChart(this);
		axis.setParent(this);
	}

	public Axis getYAxis() {
		return axes[1];
	}

	/**
	 * No duplicate check: a group added twice is initialized and painted twice.
	 */
	public void addChartSerieGroup(ChartSerieGroup serie) {
		getChartSerieGroups().add(serie);
		serie.setChart(this);
	}

	public ChartSerie addSerie(String cg_name, String serie_name,
							   double[] points, LineStyle lineStyle,
							   FillStyle fillStyle, LineStyle negativeLineStyle,
							   FillStyle negativeFillStyle) {
		ChartSerie s = new ChartSerie(serie_name);
		s.setChartPoints(points);
		// Finds or creates the named group, as getChartSerieGroup describes; the styles are set
		// after the serie is added.
		getChartSerieGroup(cg_name).addChartSerie(s);
		s.setLineStyle(lineStyle);
		s.setFillStyle(fillStyle);
		s.setNegativeLineStyle(negativeLineStyle);
		s.setNegativeFillStyle(negativeFillStyle);
		return s;
	}

	public ChartSerie addSerie(String cg_name, String serie_name, List points,
							   LineStyle lineStyle, FillStyle fillStyle,
							   LineStyle negativeLineStyle, FillStyle negativeFillStyle) {
		ChartSerie s = new ChartSerie(serie_name);
		// Same as the array form, but the points come from a list.
		s.setChartPointValues(points);
		getChartSerieGroup(cg_name).addChartSerie(s);
		s.setLineStyle(lineStyle);
		s.setFillStyle(fillStyle);
		s.setNegativeLineStyle(negativeLineStyle);
		s.setNegativeFillStyle(negativeFillStyle);
		return s;
	}

	public ChartSerieGroup createChartSerieGroup(String name, String plotVertical) {
		ChartSerieGroup serie = new ChartSerieGroup();
		serie.setName(name);
		// The second argument goes to setStyle.
		serie.setStyle(plotVertical);
		addChartSerieGroup(serie);
		return serie;
	}

	public boolean hasLegend() {
		return legend != null;
	}

	public boolean hasTitle() {
		return title != null;
	}

	public void initialize() {
	}

	public void layoutComponents(Graphics2D g2d) {
		// Example: width 800 and leftMargin 0.1 give 80, and rightMargin 0.1 gives 720, so the box
		// is 640 wide; height 600 gives top 60 and bottom 540.
		this.definedLeft = (int) (getWidth() * this.leftMargin);
		this.definedRight = (int) (getWidth() * (1 - this.rightMargin));
		this.definedTop = (int) (getHeight() * this.topMargin);
		this.definedBottom = (int) (getHeight() * (1 - this.bottomMargin));
		Rectangle avrec = new Rectangle(//
				this.definedLeft, // x
				this.definedTop, // y
				this.definedRight - this.definedLeft, // width
				this.definedBottom - this.definedTop); // height
		// Order matters: title and legend each shrink avrec before the axes take what remains, and
		// the axis step resets avrec to the scales' screen range, which then becomes the plot
		// area.
		layoutComponentsTitle(g2d, avrec);
		layoutComponentsLegend(g2d, avrec);
		layoutComponentsAxis(g2d, avrec);
		layoutComponentsPlotters(g2d, avrec);
	}

	@Override
	public void paint(Graphics2D g2d) {
		double plotleftoffset = 0.0;
		double plotrightoffset = 0.0;
		// Each group is initialized and its y scale reversed, since screen y grows downward; the
		// largest left and right offsets among all plotters are collected.
		for (Iterator iter = getChartSerieGroups().iterator(); iter.hasNext();) {
			ChartSerieGroup serie = (ChartSerieGroup) iter.next();
			serie.initialize(this);
			serie.getYScale().setReverse(true);
			plotleftoffset = Math.max(plotleftoffset, serie.getPlotter()
					.getLeftOffset());
			plotrightoffset = Math.max(plotrightoffset, serie.getPlotter()
					.getRightOffset());
		}
		// Every x scale gets the same offsets so the groups line up.
		for (Iterator iter = getChartSerieGroups().iterator(); iter.hasNext();) {
			ChartSerieGroup serie = (ChartSerieGroup) iter.next();
			serie.getXScale().setMinOffset(plotleftoffset);
			serie.getXScale().setMaxOffset(plotrightoffset);
		}
		layoutComponents(g2d);
		for (Iterator iter = getChartSerieGroups().iterator(); iter.hasNext();) {
			ChartSerieGroup chartSerieGroup = (ChartSerieGroup) iter.next();
			// Other groups copy the first group's screen range, on which the axis layout is based,
			// so all groups draw into the same area.
			if (chartSerieGroup != getChartSerieGroup(null)) {
				chartSerieGroup.getXScale().setScreenMin(
						getChartSerieGroup(null).getXScale().getScreenMin());
				chartSerieGroup.getXScale().setScreenMax(
						getChartSerieGroup(null).getXScale().getScreenMax());
				chartSerieGroup.getYScale().setScreenMin(
						getChartSerieGroup(null).getYScale().getScreenMin());
				chartSerieGroup.getYScale().setScreenMax(
						getChartSerieGroup(null).getYScale().getScreenMax());
			}
		}
		super.paint(g2d);
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#paintDebug(java.awt.Graphics2D)
	 */
	@Override
	public void paintDebug(Graphics2D g2d) {
		super.paintDebug(g2d);
		// Green lines mark the margin box at the same positions layoutComponents computes.
		if (hasDebugFlag("boundingbox")) {
			// draw margin
			g2d.setStroke(new BasicStroke());
			g2d.setColor(new Color(0, 255, 0));
			g2d.drawLine(0, (int) (getHeight() * this.topMargin), //
					getWidth(), (int) (getHeight() * topMargin));
			g2d.drawLine(0, (int) (getHeight() * (1 - this.bottomMargin)), //
					getWidth(), (int) (getHeight() * (1 - this.bottomMargin)));
			g2d.drawLine((int) (getWidth() * this.leftMargin), 0, //
					(int) (getWidth() * leftMargin), getHeight());
			g2d.drawLine((int) (getWidth() * (1 - this.rightMargin)), 0, //
					(int) (getWidth() * (1 - this.rightMargin)), getHeight());
		}
	}

	/*
	 * @see de.obvara.graphic.StandardComponent2D#paintForeground(java.awt.Graphics2D)
	 */
	@Override
	public void paintForeground(Graphics2D g2d) {
		super.paintForeground(g2d);
		// Axes are painted before the groups so bars and lines lie over them; the title and legend
		// come last and lie on top.
		if (getXAxis() != null) {
			getXAxis().paint(g2d);
		}
		if (getYAxis() != null) {
			getYAxis().paint(g2d);
		}
		if (getY2Axis() != null) {
			getY2Axis().paint(g2d);
		}
		for (Iterator iter = getChartSerieGroups().iterator(); iter.hasNext();) {
			ChartSerieGroup serie = (ChartSerieGroup) iter.next();
			serie.paint(g2d, getPlotArea());
		}
		if (getLineStyle() != null) {
			getLineStyle().formatGraphics(g2d);
			// The border is inset by one pixel so its right and bottom lines stay inside the
			// component.
			g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		if (hasTitle()) {
			getTitle().paint(g2d);
		}
		if (hasLegend()) {
			getLegend().paint(g2d);
		}
	}

	public void removeAxis(String name) {
		// Matches names case-insensitively like getAxis; other names are ignored.
		if (name == null) {
			return;
		}
		if (name.equalsIgnoreCase("x")) {
			setXAxis(null);
		}
		if (name.equalsIgnoreCase("y")) {
			setYAxis(null);
		}
		if (name.equalsIgnoreCase("y2")) {
			setY2Axis(null);
		}
	}

	public void removeLegend() {
		setLegend(null);
	}

	public void removeTitle() {
		setTitle(null);
	}

	private void layoutComponentsAxis(Graphics2D g2d, Rectangle avrec) {
		// Each axis is first sized to its preferred depth, and a minor tick interval of -1.0 is
		// replaced by 1.0.
		for (int i = 0; i < 3; i++) {
			if (axes[i] != null) {
				axes[i].setToPreferredDepth(g2d);
				if (axes[i].getMinorTickInterval() == -1.0) {
					axes[i].setMinorTickInterval(1.0);
				}
			}
		}
		if (getXAxis() != null) {
			getXAxis().fitToRectAdjusting(avrec, axes);
		} else {
			getChartSerieGroup(null).getXScale().setScreenMin((int) avrec.getX());
			getChartSerieGroup(null).getXScale().setScreenMax(
					(int) (avrec.getX() + avrec.getWidth()));
		}
		if (getYAxis() != null) {
			getYAxis().fitToRectAdjusting(avrec, axes);
			// The second y axis takes the vertical position and height of the first y axis, so
			// both cover the same range.
			if (getY2Axis() != null) {
				getY2Axis().moveTo(getY2Axis().getX(), getYAxis().getY());
				getY2Axis().resizeTo(getY2Axis().getWidth(), getYAxis().getHeight());
			}
		} else {
			getChartSerieGroup(null).getYScale().setScreenMin((int) avrec.getY());
			getChartSerieGroup(null).getYScale().setScreenMax(
					(int) (avrec.getY() + avrec.getHeight()));
		}
		if (getXAxis() != null) {
			// Axis positions are set from the other direction's scale only when an x axis exists.
			if (getYAxis() != null) {
				getXAxis().setAxisPositionRelativeTo(
						getChartSerieGroup(null).getYScale());
				getYAxis().setAxisPositionRelativeTo(
						getChartSerieGroup(null).getXScale());
			}
			if (getY2Axis() != null) {
				getY2Axis().setAxisPositionRelativeTo(
						getChartSerieGroup(null).getXScale());
			}
		}
		// Whatever the axes left becomes the new box, taken from the first group's screen ranges;
		// layoutComponentsPlotters copies it into the plot area.
		avrec.setBounds(getChartSerieGroup(null).getXScale().getScreenMin(),
				getChartSerieGroup(null).getYScale().getScreenMin(),
				getChartSerieGroup(null).getXScale().getScreenMax()
						- getChartSerieGroup(null).getXScale().getScreenMin(),
				getChartSerieGroup(null).getYScale().getScreenMax()
						- getChartSerieGroup(null).getYScale().getScreenMin());
	}

	/**
	 * Sizes a title or legend to its preferred size, places it by its position flags and, unless
	 * it is an overlay, takes its space out of avrec.
	 */
	private void layoutComponentsLabel(Graphics2D g2d, Label label,
			Rectangle avrec) {
		int x = (int) avrec.getX();
		int y = (int) avrec.getY();
		int width = (int) avrec.getWidth();
		int height = (int) avrec.getHeight();
		// Label wird für preferred Größe und Position
		// inklusive Margins gemessen
		label.resizeTo(label.getPreferredWidth(g2d), label
				.getPreferredHeight(g2d));
		// Left: the free box starts after the label and its outer margin. Example: box x 80 and
		// width 640, with a label 100 wide and margin 10, give x 190 and width 530.
		if (label.isLeftPosition()) {
			label.moveTo((int) avrec.getX(), label.getY());
			x = (int) avrec.getX() + label.getTransformedWidth()
					+ label.getOuterMargin();
			width = width - (x - (int) avrec.getX());
		}
		// Centred: a 200 px label in that box goes to (640 - 200) / 2 + 80 = 300.
		if (label.isHorizontalCenterPosition()) {
			label.moveTo(((int) avrec.getWidth() - label.getTransformedWidth())
					/ 2 + (int) avrec.getX(), label.getY());
		}
		if (label.isRightPosition()) {
			label.moveTo((int) avrec.getX() + (int) avrec.getWidth()
					- label.getWidth(), label.getY());
			// Right: x stays the same and the width shrinks by the label width and margin.
			width = (int) avrec.getWidth() - label.getTransformedWidth()
					- label.getOuterMargin();
		}
		if (label.isTopPosition()) {
			label.moveTo(label.getX(), (int) avrec.getY());
			// A top label takes height only when it lies strictly within the remaining horizontal
			// span, so a label already cleared by a left or right cut does not also reduce the
			// height.
			if (x < label.getX() && x + width > label.getX() + label.getWidth()) {
				y = (int) avrec.getY() + label.getTransformedHeight()
						+ label.getOuterMargin();
				height = height - (y - (int) avrec.getY());
			}
		}
		if (label.isVerticalCenterPosition()) {
			label.moveTo(label.getX(), ((int) avrec.getHeight() - label
					.getTransformedHeight())
					/ 2 + (int) avrec.getY());
		}
		if (label.isBottomPosition()) {
			label.moveTo(label.getX(), (int) avrec.getY()
					+ (int) avrec.getHeight() - label.getTransformedHeight());
			// Bottom: the same check applies; the height shrinks from the bottom and y stays the
			// same.
			if (x < label.getX() && x + width > label.getX() + label.getWidth()) {
				height = (int) avrec.getHeight() - label.getTransformedHeight()
						- label.getOuterMargin();
			}
		}
		if (!label.isOverlay()) {
			// Bounding box anpassen, aber nur, wenn es nicht overlay ist
			avrec.setBounds(x, y, width, height);
		}
	}

	private void layoutComponentsLegend(Graphics2D g2d, Rectangle avrec) {
		if (!hasLegend()) {
			return;
		}
		layoutComponentsLabel(g2d, getLegend(), avrec);
	}

	private void layoutComponentsPlotters(Graphics2D g2d, Rectangle avrec) {
		// Bounds are set on the existing rectangle, so anyone holding getPlotArea sees the new
		// area.
		getPlotArea().setRect(avrec);
	}

	private void layoutComponentsTitle(Graphics2D g2d, Rectangle avrec) {
		if (!hasTitle()) {
			return;
		}
		layoutComponentsLabel(g2d, getTitle(), avrec);
	}
}
