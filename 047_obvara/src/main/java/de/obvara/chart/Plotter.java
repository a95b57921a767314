package de.obvara.chart;

import de.obvara.graphic.FillStyle;
import de.obvara.graphic.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws the series of one {@link ChartSerieGroup}: first the background, then each serie in
 * turn. A serie's own styles win over the plotter's defaults, which pick a color per serie index.
 */
public class Plotter {

	/**
	 * Colors handed out by serie index, starting over after the last one.
	 */
	private static final Color[] DEFAULT_COLORS = { new Color(0, 84, 159),
			new Color(227, 114, 34), new Color(87, 171, 39),
			new Color(204, 7, 30), new Color(122, 111, 172),
			new Color(0, 152, 161), new Color(246, 168, 0),
			new Color(100, 101, 103) };

	public Plotter() {
		super();
	}

	protected Color getDefaultColor(int index) {
		// Math.abs keeps the index in range and the modulo wraps it: with eight colors, index 10
		// picks the third one (10 % 8 = 2), and -3 picks the same color as 3.
		return DEFAULT_COLORS[Math.abs(index) % DEFAULT_COLORS.length];
	}

	public FillStyle getDefaultFillStyle(ChartSerie serie, int index) {
		return new FillStyle(getDefaultColor(index));
	}

	public LineStyle getDefaultLineStyle(ChartSerie serie, int index) {
		return new LineStyle(new BasicStroke(1.0f), getDefaultColor(index));
	}

	public FillStyle getFillStyle(ChartSerie serie, int index) {
		// The serie's own style wins; a default style is built only when none is set, as a new
		// object on each call.
		if (serie.getFillStyle() != null) {
			return serie.getFillStyle();
		}
		return getDefaultFillStyle(serie, index);
	}

	/**
	 * The legend icon of a serie; by default its line style.
	 */
	public Object getIcon(ChartSerie serie, int index) {
		// The icon follows getLineStyle, so a line style set on the serie also changes its legend
		// icon.
		return getLineStyle(serie, index);
	}

	/**
	 * Extra room on the x scale before the first position, in data units.
	 */
	public double getLeftOffset() {
		return 0.0;
	}

	public LineStyle getLineStyle(ChartSerie serie, int index) {
		if (serie.getLineStyle() != null) {
			return serie.getLineStyle();
		}
		return getDefaultLineStyle(serie, index);
	}

	public double getRightOffset() {
		return 0.0;
	}

	/**
	 * Called with the data in place before the chart is laid out.
	 */
	public void initialize(Chart chart, ChartSerieGroup group) {
		// nothing to prepare in the base
	}

	public void paint(Graphics2D g2d, Rectangle r, ChartSerieGroup group) {
		// The background comes first so that the series are drawn over it.
		paintBackground(g2d, r, group);
		for (int i = 0; i < group.getChartSeriesCount(); i++) {
			// i is the position of the serie in the group, the same index the default colors are
			// picked by.
			paintSerie(g2d, r, group.getChartSerie(i), i);
		}
	}

	public void paintBackground(Graphics2D g2d, Rectangle r,
			ChartSerieGroup group) {
		// no background in the base
	}

	protected void paintSerie(Graphics2D g2d, Rectangle r, ChartSerie serie,
			int index) {
		// subclasses draw the serie
	}
}
