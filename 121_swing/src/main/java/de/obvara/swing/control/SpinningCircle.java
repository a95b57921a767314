package de.obvara.swing.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A busy sign: twelve spokes around a circle, one of them full color and the ones behind it
 * fading out. The lead spoke moves on with the clock (one step per 100 ms), so each repaint shows
 * the circle turned further.
 */
public class SpinningCircle extends JComponent {

	private static final int SPOKES = 12;

	private static final long STEP_MILLIS = 100;

	/**
	 * Shared by all instances; null means dark gray at paint time.
	 */
	private static Color defaultColor;

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color defaultColor) {
		SpinningCircle.defaultColor = defaultColor;
	}

	public SpinningCircle() {
		super();
		setOpaque(false);
		setPreferredSize(new Dimension(48, 48));
	}

	/**
	 * The spoke drawn in full color at the given time.
	 */
	protected int getLeadSpoke(long millis) {
		// Taken from the clock rather than a counter, so all circles painted at once show the same
		// spoke: e.g. 1250 ms gives 12 % 12 = 0.
		return (int) ((millis / STEP_MILLIS) % SPOKES);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color color = defaultColor != null ? defaultColor : Color.DARK_GRAY;
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// A copy, so translation and rotation do not leak into the caller's graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(getWidth() / 2.0, getHeight() / 2.0);
			int lead = getLeadSpoke(System.currentTimeMillis());
			// Spokes run from half the radius out to the radius, at least 2 px thick.
			float outer = size / 2f;
			float inner = outer / 2f;
			float thickness = Math.max(2f, size / 12f);
			for (int i = 0; i < SPOKES; i++) {
				// distance behind the lead spoke, 0 for the lead itself
				int behind = (lead - i + SPOKES) % SPOKES;
				// Fades linearly from 255 for the lead spoke to 40 for the one furthest behind:
				// behind 11 gives 255 - 11 * 215 / 11 = 40.
				int alpha = 255 - behind * (255 - 40) / (SPOKES - 1);
				g2.setColor(new Color(color.getRed(), color.getGreen(), color
						.getBlue(), alpha));
				double angle = 2 * Math.PI * i / SPOKES;
				Graphics2D spoke = (Graphics2D) g2.create();
				spoke.rotate(angle);
				spoke.fill(new java.awt.geom.RoundRectangle2D.Float(inner,
						-thickness / 2, outer - inner, thickness, thickness,
						thickness));
				spoke.dispose();
			}
		} finally {
			g2.dispose();
		}
	}
}
