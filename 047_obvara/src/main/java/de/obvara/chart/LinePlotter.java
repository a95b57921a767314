package de.obvara.chart;

import de.obvara.graphic.FillStyle;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Draws each serie as a line through its points. A serie with a fill style is also filled down to
 * the zero line (or the plot edge nearest to it).
 */
public class LinePlotter extends Plotter {

	/**
	 * Screen corners on the base line below the first ([X][0], [Y][0]) and the last ([X][1],
	 * [Y][1]) point of the serie painted last.
	 */
	protected int[][] bottomCorners = new int[2][2];

	public LinePlotter() {
		super();
	}

	/**
	 * Lines are not filled unless the serie has a fill style.
	 */
	@Override
	public FillStyle getDefaultFillStyle(ChartSerie serie, int index) {
		// Null means no fill unless the serie provides a fill style.
		return null;
	}

	@Override
	public void initialize(Chart chart, ChartSerieGroup group) {
		super.initialize(chart, group);
		// An axis is created only when missing, so axes set in advance are kept.
		if (chart.getXAxis() == null) {
			chart.setXAxis(new Axis(0, 0));
		}
		if (chart.getYAxis() == null) {
			chart.setYAxis(new Axis(1, 0));
		}
	}

	@Override
	protected void paintSerie(Graphics2D g2d, Rectangle r, ChartSerie serie,
			int index) {
		super.paintSerie(g2d, r, serie, index);
		int n = serie.getSize();
		// An empty serie draws nothing and leaves bottomCorners as the previous serie left them.
		if (n == 0) {
			return;
		}
		Scale xScale = serie.getGroup().getXScale();
		Scale yScale = serie.getGroup().getYScale();
		int[][] points = new int[2][n];
		for (int i = 0; i < n; i++) {
			points[0][i] = xScale.getScreenCoord(serie.getPositionAt(i));
			points[1][i] = yScale.getScreenCoord(serie.getValueAt(i));
		}
		// the base line is the zero line, kept inside the plot area
		int base = yScale.getScreenCoord(0.0);
		// When zero lies outside the scale, the base line sits on the nearest edge of the plot.
		base = Math.max((int) r.getMinY(), Math.min((int) r.getMaxY(), base));
		bottomCorners[0][0] = points[0][0];
		bottomCorners[1][0] = base;
		bottomCorners[0][1] = points[0][n - 1];
		bottomCorners[1][1] = base;

		FillStyle fillStyle = getFillStyle(serie, index);
		if (fillStyle != null) {
			Polygon area = new Polygon();
			for (int i = 0; i < n; i++) {
				area.addPoint(points[0][i], points[1][i]);
			}
			// The last corner is added before the first, so the outline runs down and back along
			// the base line without crossing.
			area.addPoint(bottomCorners[0][1], bottomCorners[1][1]);
			area.addPoint(bottomCorners[0][0], bottomCorners[1][0]);
			fillStyle.formatGraphics(g2d);
			g2d.fill(area);
		}
		// The line is drawn after the fill, so the fill never covers it.
		if (getLineStyle(serie, index) != null) {
			getLineStyle(serie, index).formatGraphics(g2d);
			g2d.drawPolyline(points[0], points[1], n);
		}
	}
}
