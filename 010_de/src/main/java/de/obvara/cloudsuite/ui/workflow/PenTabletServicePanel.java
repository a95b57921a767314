/*
 * Stand-in for the pen tablet capture panel: the pen tablet device (and its driver) is not
 * available here, so strokes are taken from the mouse with full pressure.
 */
package de.obvara.cloudsuite.ui.workflow;

import de.obvara.pentablet.timeseries.SignatureTimeSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A panel the user signs on; each stroke becomes one series of the time series (x, y,
 * pressure, time in milliseconds since the first point).
 */
@SuppressWarnings("serial")
public class PenTabletServicePanel extends JPanel {

	private SignatureTimeSeries.Series currentSeries;

	/**
	 * -1 until the first press; after that fixed, so all strokes share one time base.
	 */
	private long start = -1;

	private SignatureTimeSeries timeSeries;

	public PenTabletServicePanel() {
		super();
		setBackground(Color.white);
		setPreferredSize(new Dimension(500, 200));
		MouseAdapter adapter = new MouseAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				addPoint(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Created on the first press only, so getCurrentTimeSeries stays null before any
				// press.
				if (timeSeries == null) {
					timeSeries = new SignatureTimeSeries();
					start = e.getWhen();
				}
				currentSeries = new SignatureTimeSeries.Series();
				timeSeries.add(currentSeries);
				addPoint(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The release adds a final point, which may repeat the last dragged position.
				addPoint(e);
				currentSeries = null;
			}
		};
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
	}

	protected void addPoint(MouseEvent e) {
		// Drags after a release, or without a press in this panel, are ignored.
		if (currentSeries == null) {
			return;
		}
		// Pressure fixed at 1.0; a point 250 ms after the first press gets time 250.
		currentSeries.add(e.getX(), e.getY(), 1.0, e.getWhen() - start);
		repaint();
	}

	/**
	 * @return The strokes drawn so far, null if none
	 */
	public SignatureTimeSeries getCurrentTimeSeries() {
		return timeSeries;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (timeSeries == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (SignatureTimeSeries.Series series : timeSeries.getSeries()) {
			// Segments join consecutive points, so a single-point stroke (a click) draws nothing.
			for (int i = 1; i < series.size(); i++) {
				g2.drawLine((int) series.getX(i - 1), (int) series.getY(i - 1), (int) series.getX(i),
						(int) series.getY(i));
			}
		}
	}
}
