package de.obvara.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChartTest {

	@Test
	void barChartDrawsOneBarPerValueInProportion() {
		Chart chart = new Chart(400, 300);
		// the value axis starts at 0
		chart.getChartSerieGroup(null).getYScale().setMinData(0);
		chart.addSerie(null, "sales", new double[] { 1, 3, 2 }, null, null, null, null);
		chart.getChartSerieGroup(null).setStyle("bar");
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		chart.paint(g);
		g.dispose();

		// the bar plotter fills the first serie in the first default color
		int barColor = new Color(0, 84, 159).getRGB();
		List<Integer> heights = new ArrayList<Integer>();
		int lastHeight = 0;
		for (int x = 0; x < 400; x++) {
			int height = 0;
			for (int y = 0; y < 300; y++) {
				if (image.getRGB(x, y) == barColor) {
					height++;
				}
			}
			if (height > 0 && lastHeight == 0) {
				heights.add(height);
			}
			lastHeight = height;
		}
		assertEquals(3, heights.size(), heights.toString());
		// bars rise from the zero line, so their heights keep the ratio 1 : 3 : 2
		double unit = heights.get(0);
		assertEquals(3.0, heights.get(1) / unit, 0.1);
		assertEquals(2.0, heights.get(2) / unit, 0.1);
		assertTrue(image.getRGB(5, 5) == Color.white.getRGB());
	}

	@Test
	void stackedBarsSitOnTheBarsOfTheEarlierSeries() {
		Chart chart = new Chart(400, 300);
		ChartSerieGroup group = chart.getChartSerieGroup(null);
		group.getYScale().setMinData(0);
		group.setStacked(true);
		chart.addSerie(null, "a", new double[] { 1, 1 }, null, null, null, null);
		chart.addSerie(null, "b", new double[] { 2, 2 }, null, null, null, null);
		group.setStyle("bar");
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		chart.paint(g);
		g.dispose();

		// the first two default colors of the plotter
		int first = new Color(0, 84, 159).getRGB();
		int second = new Color(227, 114, 34).getRGB();
		int columns = 0;
		for (int x = 0; x < 400; x++) {
			int firstTop = -1, firstHeight = 0, secondBottom = -1, secondHeight = 0;
			for (int y = 0; y < 300; y++) {
				if (image.getRGB(x, y) == first) {
					firstTop = firstTop < 0 ? y : firstTop;
					firstHeight++;
				} else if (image.getRGB(x, y) == second) {
					secondBottom = y;
					secondHeight++;
				}
			}
			if (firstHeight > 0 && secondHeight > 0) {
				columns++;
				// b (2) stands on a (1), twice as tall
				assertEquals(2.0, (double) secondHeight / firstHeight, 0.1);
				assertTrue(Math.abs(firstTop - secondBottom) <= 2, firstTop + " " + secondBottom);
			}
		}
		assertTrue(columns > 0, "no column shows both series");
	}

	@Test
	void highLowCloseSerieKeepsItsPositions() {
		ChartSerie serie = new ChartSerie();
		serie.setChartPoints(new double[] { 2, 4 }, new double[] { 9, 8 },
				new double[] { 1, 2 }, new double[] { 5, 6 });
		// positions 2 and 4, closes 5 and 6
		assertEquals(new Rectangle2D.Float(2, 5, 2, 1), serie.getBoundingBox());
	}
}
