/*
 * Draws a radar chart: paintBackground lays out the frame, spokes, grid rings with value labels
 * and axis names, and paintSerie draws each series as a polygon on the same spokes. Both derive
 * the same square area, centre and axis angles from the bounds, so the two computations must stay
 * in step for series points to land on their axes. The public fields configure the plot;
 * faktorMins and faktorMaxs give each axis its value range, defaulting to 0..100.
 */
package de.obvara.chart;

import de.obvara.graphic.LineStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

public class RadarPlotter extends Plotter {

	public RadarPlotter() {
		super();
	}

	public double radiusModifier = 0.9;
	public boolean drawCircle = false;
	public String faktorNames[];
	public double faktorMins[];
	public double faktorMaxs[];
	public Font faktorFont = new Font("Arial", Font.PLAIN, 10);
	public Color faktorColor = Color.black;
	public LineStyle gridStyle;
	public Font gridFont;
	public Color gridFontColor = Color.black;
	public int ticks = 5;
	public Color[] pointColors = null;
	public double[] pointColorScale = null;

	@Override
	public void paintBackground(Graphics2D g, Rectangle bounds,
			ChartSerieGroup chartSerieGroup) {

		// The diameter is the smaller side scaled by radiusModifier; for bounds 400x300 and 0.9 it
		// is 270, giving offsets 65 and 15 and a centre 200 and 150 from the bounds origin.
		int minSize = (int) (bounds.getWidth());
		if (bounds.getHeight() < minSize)
			minSize = (int) (bounds.getHeight());
		minSize = (int) (minSize * radiusModifier);
		// The first series fixes the axis count for the whole background, so the frame matches a
		// series only when its size equals that of series 0.
		int arraySize = chartSerieGroup.getChartSerie(0).getSize();
		int polyx[] = new int[arraySize];
		int polyy[] = new int[arraySize];
		int offsetX = ((int) (bounds.getWidth() - minSize)) / 2;
		int offsetY = ((int) (bounds.getHeight() - minSize)) / 2;
		int centerX = (int) (offsetX + bounds.getX() + minSize / 2);
		int centerY = (int) (offsetY + bounds.getY() + minSize / 2);
		double sinValue;
		double cosValue;
		int help_x;
		int help_y;
		int angle;
		if (drawCircle) {
			g.drawArc((int) (offsetX + bounds.getX()),
					(int) (offsetY + bounds.getY()), minSize, minSize, 0, 360);
		}
		if (!drawCircle) {
			for (int i = 0; i < arraySize; i++) {
				// Axis i sits at 360/n*i + 90 degrees with integer division, so axis 0 points
				// straight up; for 5 axes the angles are 90, 162, 234, 306 and 378 folded to 18.
				// For 7 axes the step truncates to 51, leaving a 54-degree gap between the last
				// axis and axis 0.
				angle = 360 / chartSerieGroup.getChartSerie(0).getSize() * i
						+ 90;
				if (angle > 360)
					angle = angle - 360;
				// degrees to radians, pi taken as 3.1415
				sinValue = Math.sin(0.01745277777777778 * angle);
				cosValue = Math.cos(0.01745277777777778 * angle);
				help_x = (int) (cosValue * (minSize / 2));
				help_y = (int) (sinValue * (minSize / 2));
				// Screen y grows downward, so the sine term is negated to keep angles
				// counterclockwise and axis 0 at the top.
				help_y = help_y * -1;

				polyx[i] = centerX + help_x;
				polyy[i] = centerY + help_y;
			}
			g.drawPolygon(polyx, polyy, arraySize);
		}

		if (drawCircle) {
			g.drawArc((int) (offsetX + bounds.getX()),
					(int) (offsetY + bounds.getY()), minSize, minSize, 0, 360);
		}
		for (int i = 0; i < arraySize; i++) {
			angle = 360 / arraySize * i + 90;
			if (angle > 360)
				angle = angle - 360;
			sinValue = Math.sin(0.01745277777777778 * angle);
			cosValue = Math.cos(0.01745277777777778 * angle);
			help_x = (int) (cosValue * (minSize / 2));
			help_y = (int) (sinValue * (minSize / 2));
			help_y = help_y * -1;
			g.drawLine(centerX, centerY, centerX + help_x, centerY + help_y);
		}
		if (gridStyle != null) {
			int gridLines = 100 / ticks;
			gridLines = 0;
			for (int j = 0; j < ticks; j++) {
				// Rings sit at cumulative percentages of the diameter, 20, 40 up to 100 for five
				// ticks; ticks must be positive, since 100/ticks throws ArithmeticException at
				// zero, and for ticks of 3 the rings are 33, 66 and 99.
				gridLines = gridLines + (100 / ticks);
				for (int i = 0; i < arraySize; i++) {
					angle = 360 / arraySize * i + 90;
					if (angle > 360)
						angle = angle - 360;

					int value = minSize * gridLines / 100;
					sinValue = Math.sin(0.01745277777777778 * angle);
					cosValue = Math.cos(0.01745277777777778 * angle);
					help_x = (int) (cosValue * (value / 2));
					help_y = (int) (sinValue * (value / 2));
					help_y = help_y * -1;

					polyx[i] = centerX + help_x;
					polyy[i] = centerY + help_y;
				}

				gridStyle.formatGraphics(g);
				g.drawPolygon(polyx, polyy, arraySize);
				if (gridFont != null) {
					g.setColor(gridFontColor);
					g.setFont(gridFont);
					double valueMin = 0;
					double valueMax = 100;
					// Ring labels use only the range of the first axis; with min 0 and max 50 the
					// 40 percent ring reads 20.
					if (faktorMins != null && faktorMins.length >= 1)
						valueMin = faktorMins[0];
					if (faktorMaxs != null && faktorMaxs.length >= 1)
						valueMax = faktorMaxs[0];
					double computedValue = (valueMin + gridLines
							* (valueMax - valueMin) / 100);
					String label = "";
					String computedValueLabel = "" + computedValue;
					// Whole numbers are printed without the trailing .0 of the double's string
					// form.
					if (computedValue == (int) computedValue) {
						computedValueLabel = "" + (int) computedValue;
					}
					label = "" + computedValueLabel;

					if (label != null && label.length() > 0) {
						AttributedString labelString = new AttributedString(
								label);
						labelString.addAttribute(TextAttribute.FONT, g
								.getFont());
						labelString.addAttribute(TextAttribute.FOREGROUND, g
								.getPaint());

						// The label is right-aligned 3 pixels left of this ring's vertex on axis
						// 0.
						g.drawString(labelString.getIterator(), polyx[0] - 3.0F
								- g.getFontMetrics().stringWidth(
										"" + computedValueLabel), polyy[0]);
					}

				}
			}
		}
		if (faktorFont != null) {
			g.setColor(faktorColor);
			g.setFont(faktorFont);
			for (int i = 0; i < arraySize; i++) {
				angle = 360 / arraySize * i + 90;
				if (angle > 360)
					angle = angle - 360;
				// Axis names sit at 1.1 times the radius, just outside the frame.
				int value = (int) (minSize * 1.1 / 2);
				int widthLabel = 0;
				// Names on the left side, angles strictly between 120 and 240, are shifted left by
				// their width so the text ends at the anchor instead of running into the chart.
				if (angle > 120 && angle < 240 && faktorNames != null && faktorNames.length > i) {
					widthLabel = g.getFontMetrics().stringWidth(
							faktorNames[i]);
				}
				sinValue = Math.sin(0.01745277777777778 * angle);
				cosValue = Math.cos(0.01745277777777778 * angle);
				help_x = (int) (cosValue * (value));
				help_y = (int) (sinValue * (value));
				help_y = help_y * -1;
				if (faktorNames != null && faktorNames.length > i) {
					String string = faktorNames[i];

					if (string != null && string.length() > 0) {
						AttributedString labelString = new AttributedString(
								string);
						labelString.addAttribute(TextAttribute.FONT, g
								.getFont());
						labelString.addAttribute(TextAttribute.FOREGROUND, g
								.getPaint());

						g.drawString(labelString.getIterator(), (float) (centerX
								+ help_x - widthLabel), (float) (centerY + help_y));
					}
				}
			}
		}

	}

	/**
	 * @see de.obvara.chart.Plotter#paintSerie(java.awt.Graphics2D,
	 *      java.awt.Rectangle, de.obvara.chart.ChartSerie, int)
	 */
	@Override
	protected void paintSerie(Graphics2D g, Rectangle bounds,
			ChartSerie chartSerie, int index) {
		super.paintSerie(g, bounds, chartSerie, index);
		double rxValue = 0;
		int ryValue = 0;
		int arraySize = chartSerie.getSize();
		int polyx[] = new int[arraySize];
		int polyy[] = new int[arraySize];

		int minSize = (int) (bounds.getWidth());
		if (bounds.getHeight() < minSize)
			minSize = (int) (bounds.getHeight());

		minSize = (int) (minSize * radiusModifier);

		int offsetX = ((int) (bounds.getWidth() - minSize)) / 2;
		int offsetY = ((int) (bounds.getHeight() - minSize)) / 2;

		int centerX = (int) (offsetX + bounds.getX() + minSize / 2);
		int centerY = (int) (offsetY + bounds.getY() + minSize / 2);
		for (int i = 0; i < arraySize; i++) {
			int angle = 360 / arraySize * i + 90;
			if (angle > 360)
				angle = angle - 360;
			int help_x, help_y;
			int value = 0;
			double rstartx = 0, rstarty = 0;
			double rmaxx = 100, rmaxy = 100;
			if (faktorMins != null && faktorMins.length >= i + 1) {
				rstartx = faktorMins[i];
				rstarty = faktorMins[i];
			}
			if (faktorMaxs != null && faktorMaxs.length >= i + 1) {
				rmaxx = faktorMaxs[i];
				rmaxy = faktorMaxs[i];
			}
			// The value becomes a truncated percentage of this axis's own range, then pixels of
			// the diameter, halved for the radius; with range 0..10, value 5 and diameter 270 this
			// gives 50, 135 and a radius of 67. Values below the minimum give a negative radius
			// and land on the opposite side of the centre.
			value = (int) ((chartSerie.getValueAt(i) - rstarty) * 100 / (rmaxx - rstartx));
			value = value * minSize / 100;
			double sinValue = Math.sin(0.01745277777777778 * angle);
			double cosValue = Math.cos(0.01745277777777778 * angle);
			help_x = (int) (cosValue * (value / 2));
			help_y = (int) (sinValue * (value / 2));
			help_y = help_y * -1;

			polyx[i] = centerX + help_x;
			polyy[i] = centerY + help_y;
		}
		// The outline is drawn with the series line style, then again after the fill style, if
		// any, has formatted the context.
		getLineStyle(chartSerie, index).formatGraphics(g);
		g.drawPolygon(polyx, polyy, arraySize);
		if (getFillStyle(chartSerie, index) != null) {
			getFillStyle(chartSerie, index).formatGraphics(g);
		}
		g.drawPolygon(polyx, polyy, arraySize);
		for (int i = 0; i < arraySize; i++) {
			Polygon p = new Polygon();
			p.addPoint(polyx[i] - 3, polyy[i] - 3);
			p.addPoint(polyx[i] - 3, polyy[i] + 3);
			p.addPoint(polyx[i] + 3, polyy[i] + 3);
			p.addPoint(polyx[i] + 3, polyy[i] - 3);

			// Value labels appear only for a non-zero group label type, 7 pixels right of each
			// vertex; integral values skip doubleToString and print as plain integers.
			if (chartSerie.getGroup().getLabelType() != 0) {
				chartSerie.getGroup().getLabelStyle().formatGraphics(g);
				double value = chartSerie.getValueAt(i);
				String valueString = chartSerie.getGroup().doubleToString(
						value);
				if (value == (int) value) {
					valueString = new Integer((int) value).toString();
				}
				String string = valueString;
				if (string != null && string.length() > 0) {
					AttributedString labelString = new AttributedString(string);
					labelString.addAttribute(TextAttribute.FONT, g.getFont());
					labelString
							.addAttribute(TextAttribute.FOREGROUND, g.getPaint());

					g.drawString(labelString.getIterator(), (float) (polyx[i] + 7),
							(float) polyy[i]);
				}

			}
		}

	}

}
