package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;

/**
 * Draws each serie as a pie whose slices are the serie's values in proportion to the serie
 * total, starting at twelve o'clock and running clockwise. With several series the plot area is
 * split into equal columns, one pie each.
 */
public class PiePlotter extends Plotter {

	/**
	 * Share of the smaller side of a column that the pie diameter takes; the rest is room for
	 * labels.
	 */
	private double radiusModifier = 0.8;

	public PiePlotter() {
		super();
	}

	@Override
	public Object getIcon(ChartSerie serie, int index) {
		return getFillStyle(serie, index);
	}

	/**
	 * The style of slice i: the point's own fill style, else a color by slice index.
	 */
	protected FillStyle getSliceFillStyle(ChartSerie serie, int i) {
		ChartPoint point = serie.getChartPointAt(i);
		if (point.getFillStyle() != null) {
			return point.getFillStyle();
		}
		return getDefaultFillStyle(serie, i);
	}

	@Override
	protected void paintSerie(Graphics2D g2d, Rectangle r, ChartSerie serie,
			int index) {
		super.paintSerie(g2d, r, serie, index);
		int count = serie.getGroup().getChartSeriesCount();
		// The columns are equal. For a width of 600 and 3 series each column is 200, and serie 1
		// is centered at x + 300.
		double columnWidth = r.getWidth() / count;
		// For example, min(200, 400) * 0.8 gives a diameter of 160.
		double diameter = Math.min(columnWidth, r.getHeight()) * radiusModifier;
		double cx = r.getX() + columnWidth * index + columnWidth / 2.0;
		double cy = r.getY() + r.getHeight() / 2.0;
		double total = serie.getTotal();
		// A zero total would divide by zero, so nothing is drawn.
		if (total == 0) {
			return;
		}
		// 90 degrees is twelve o'clock in Java2D angles.
		double start = 90.0;
		for (int i = 0; i < serie.getSize(); i++) {
			ChartPoint point = serie.getChartPointAt(i);
			double value = point.getChartValue().getValue();
			// clockwise means a negative extent in Java2D's counter clockwise angles
			double extent = -value * 360.0 / total;
			Arc2D slice = new Arc2D.Double(cx - diameter / 2.0, cy - diameter
					/ 2.0, diameter, diameter, start, extent, Arc2D.PIE);
			getSliceFillStyle(serie, i).formatGraphics(g2d);
			g2d.fill(slice);
			LineStyle lineStyle = point.getLineStyle() != null ? point
					.getLineStyle() : serie.getLineStyle();
			if (lineStyle != null) {
				lineStyle.formatGraphics(g2d);
				g2d.draw(slice);
			}
			String label = serie.getGroup().formatLabel(serie, point);
			if (label != null && label.length() > 0) {
				// label just outside the rim, at the middle angle of the slice
				double middle = Math.toRadians(start + extent / 2.0);
				double lx = cx + Math.cos(middle) * (diameter / 2.0 + 4);
				double ly = cy - Math.sin(middle) * (diameter / 2.0 + 4);
				serie.getGroup().getLabelStyle().formatGraphics(g2d);
				int width = g2d.getFontMetrics().stringWidth(label);
				// Labels on the left half are moved left by their width so they end at the anchor.
				// Labels below the center are moved down by the ascent so they clear the rim.
				if (Math.cos(middle) < 0) {
					lx -= width;
				}
				if (Math.sin(middle) < 0) {
					ly += g2d.getFontMetrics().getAscent();
				}
				g2d.drawString(label, (float) lx, (float) ly);
			}
			// The next slice starts where this one ended.
			start += extent;
		}
	}
}
