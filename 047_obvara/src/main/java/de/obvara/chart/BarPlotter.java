/*
 * Draws each serie of a group as vertical bars, either side by side or, for a stacked group, piled
 * on one another at each position. paint works out the pixel width of one x unit (groupWidth) and,
 * when needed, a bar width, then hands over to the inherited paint. paintSerie reads those fields
 * to build one closed rectangle per point, fills and outlines it with the positive or negative
 * style, and may draw a value label. Because barWidth, groupWidth and interBarSpace are shared
 * fields, paintSerie relies on paint having run for the same group first.
 */
package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.text.AttributedString;

public class BarPlotter extends Plotter {

    /**
     * A value of 0.0 means "derive from the group width on the next paint"; a derived width is
     * derived again on each later paint.
     */
    public double barWidth = 0.0;
	/**
	 * Last width computed by paint; a barWidth still equal to it counts as derived and is
	 * recomputed, while any other nonzero value set by the caller is kept.
	 */
	private double derivedBarWidth = 0.0;
	/**
	 * Fraction of each bar slot left empty: the drawn bar is barWidth * (1 - interBarSpace) wide,
	 * with half the gap on its left.
	 */
	public double interBarSpace = 0.15;
	/**
	 * Pixel width of one x unit, set in paint and read by paintSerie.
	 */
	private double groupWidth = 0.0;
	/**
	 * Fraction of groupWidth left free around each position, split evenly on both sides.
	 */
	public double interGroupSpace = 0.15;

	public BarPlotter() {
		super();
	}

	/**
	 * @param barWidth
	 *            The barWidth to set.
	 */
	public void setBarWidth(double barWidth) {
		this.barWidth = barWidth;
	}

	/**
	 * @return Returns the barWidth.
	 */
	public double getBarWidth() {
		return barWidth;
	}

	@Override
	public FillStyle getDefaultFillStyle(ChartSerie serie, int index) {
		LineStyle style;
		// A serie without its own fill gets the paint of its line style as fill colour; only when
		// that style is null too does the inherited default apply.
		if ((style = serie.getLineStyle()) != null) {
			return new FillStyle(style.getPaint());
		}
		return super.getDefaultFillStyle(serie, index);
	}

	@Override
	public LineStyle getDefaultLineStyle(ChartSerie serie, int index) {
		// No default outline, so paintSerie draws an outline only when the resolved line style is
		// non-null.
		return null;
	}

	@Override
	public Object getIcon(ChartSerie serie, int index) {
		// The icon is the resolved fill style rather than a line.
		return getFillStyle(serie, index);
	}

	/**
	 * @param interBarSpace
	 *            The interBarSpace to set.
	 */
	public void setInterBarSpace(double interBarSpace) {
		this.interBarSpace = interBarSpace;
	}

	/**
	 * @return Returns the interBarSpace.
	 */
	public double getInterBarSpace() {
		return interBarSpace;
	}

	@Override
	public double getLeftOffset() {
		// Chart.paint passes the largest left offset of all plotters to every x scale's
		// setMinOffset, so this requests 0.5 on the left.
		return 0.5;
	}

	/**
	 * Resolution order for negative values: the serie's negative fill, then a fill made from the
	 * paint of its negative line style, then the normal fill style.
	 */
	public FillStyle getNegativeFillStyle(ChartSerie serie, int index) {
		FillStyle style;
		if ((style = serie.getNegativeFillStyle()) != null) {
			return style;
		}
		LineStyle style1;
		if ((style1 = serie.getNegativeLineStyle()) != null) {
			return new FillStyle(style1.getPaint());
		}
		return getFillStyle(serie, index);
	}

	public LineStyle getNegativeLineStyle(ChartSerie serie, int index) {
		LineStyle style;
		if ((style = serie.getNegativeLineStyle()) != null) {
			return style;
		}
		// Falls back to the positive outline style when the serie has no negative line style.
		return getLineStyle(serie, index);
	}

	@Override
	public double getRightOffset() {
		return 0.5;
	}

	@Override
	public void initialize(Chart chart, ChartSerieGroup group) {
		super.initialize(chart, group);
		// Bars need both axes, so missing ones are created here and existing ones are left as they
		// are.
		if (chart.getXAxis() == null) {
			chart.setXAxis(new Axis(0, 0));
		}
		if (chart.getYAxis() == null) {
			chart.setYAxis(new Axis(1, 0));
		}
	}

	@Override
	public void paint(Graphics2D g2d, Rectangle r, ChartSerieGroup group) {
		int nSeries = group.getChartSeriesCount();
		// Stacked bars share one slot per position with no inner gap; interBarSpace stays 0.0 for
		// every later paint of this plotter.
		if (group.isStacked()) {
			nSeries = 1;
			interBarSpace = 0.0;
		}
		groupWidth = Math
				.abs(group.getXScale().getScreenCoord(1.0)
						- group.getXScale().getScreenCoord(0.0));
		// Example: groupWidth 100 px, interGroupSpace 0.15 and three series give 100 * 0.85 / 3 =
		// 28.33 px per bar slot.
		if (barWidth == 0.0 || barWidth == derivedBarWidth) {
			barWidth = groupWidth * (1.0 - interGroupSpace) / nSeries;
			derivedBarWidth = barWidth;
		}
		super.paint(g2d, r, group);
	}

	@Override
	protected void paintSerie(Graphics2D g2d, Rectangle r, ChartSerie serie,
			int index) {
		super.paintSerie(g2d, r, serie, index);
		@SuppressWarnings("unused")
		FillStyle fillStyle = getFillStyle(serie, index);
		@SuppressWarnings("unused")
		LineStyle lineStyle = getLineStyle(serie, index);
		FillStyle barFillStyle;
		LineStyle barLineStyle;
		String label = null;
		double h = 0.0;
		double p = 0.0;
		// Left edge of this serie's bar relative to the position's centre. Example with groupWidth
		// 100, barWidth 28.33, both spaces 0.15 and index 1: 28.33 + 2.13 + 7.5 - 50 = -12.04, so
		// the bar starts about 12 px left of centre and is 24.08 px wide.
		double xOffset = ((barWidth * (serie.getGroup().isStacked() ? 0 : index)) + ((barWidth * interBarSpace) / 2.0))
				+ ((groupWidth * interGroupSpace) / 2.0) - groupWidth / 2.0;
		for (int j = 0; j < serie.getSize(); j++) {
			p = serie.getPositionAt(j);
			h = serie.getValueAt(j);
			// In a stacked group the bar starts on top of the bars of the earlier series at the
			// same point.
			double base = 0.0;
			// Example: earlier series [2, 5] and [3] give base 5 at j = 0 and also 5 at j = 1,
			// because the second serie has no value at j = 1.
			for (int k = 0; serie.getGroup().isStacked() && k < index; k++) {
				ChartSerie below = serie.getGroup().getChartSerie(k);
				if (j < below.getSize()) {
					base += below.getValueAt(j);
				}
			}
			double posx = serie.getGroup().getXScale().getScreenCoord(p);
			// The bar spans from base to base + h in data units, so posy is its far end.
			double posy = serie.getGroup().getYScale().getScreenCoord(base + h);
			if (h < 0) {
				barFillStyle = getNegativeFillStyle(serie, index);
				barLineStyle = getNegativeLineStyle(serie, index);
			} else {
				barFillStyle = getFillStyle(serie, index);
				barLineStyle = getLineStyle(serie, index);
			}
			// need a general path
			GeneralPath shape = new GeneralPath();
			// Bottom edge runs along the zero line (or the top of the stack below), so negative
			// values make bars that hang below it.
			shape.append(new Line2D.Double(posx + xOffset, serie.getGroup()
					.getYScale().getScreenCoord(base), posx + xOffset
					+ (barWidth * (1.0 - interBarSpace)), serie.getGroup()
					.getYScale().getScreenCoord(base)), false);
			// Appending the reversed top edge with connect set adds the right side, and closePath
			// adds the left side, which completes a rectangle.
			shape.append(
					new Line2D.Double(posx + xOffset + (barWidth * (1.0 - interBarSpace)),
							posy, posx + xOffset, posy), true);
			shape.closePath();
			if (barFillStyle != null) {
				barFillStyle.formatGraphics(g2d);
				g2d.fill(shape);
			}
			if (barLineStyle != null) {
				barLineStyle.formatGraphics(g2d);
				g2d.draw(shape);
			}
			if (serie.getGroup().getLabelType() != 0) {
				serie.getGroup().getLabelStyle().formatGraphics(g2d);
				double xstroffset;
				label = serie.getGroup().doubleToString(h);
				// A whole value such as 3.0 is shown as 3 instead of in the group's formatting.
				if (h == (int) h)
					label = new Integer((int) h).toString();
				// Centres the label over barWidth; a label wider than that starts at the bar's
				// left edge.
				xstroffset = (barWidth - g2d.getFontMetrics().stringWidth(
						label)) / 2.0;
				if (xstroffset < 0.0)
					xstroffset = 0.0;
				if (label != null && label.length() > 0) {
					AttributedString atstr = new AttributedString(label);
					atstr.addAttribute(TextAttribute.FONT, g2d.getFont());
					atstr
							.addAttribute(TextAttribute.FOREGROUND, g2d.getPaint());
					// Negative values get their baseline 4 px above posy, other values 4 px plus
					// one font height below it.
					if (h < 0)
						g2d.drawString(atstr.getIterator(), (float) (posx
								+ xOffset + xstroffset), (float) (posy - 4.0));
					else
						g2d.drawString(atstr.getIterator(), (float) (posx
								+ xOffset + xstroffset), (float) (posy + 4.0 + g2d.getFontMetrics().getHeight()));
				}
			}
		}
	}
}
