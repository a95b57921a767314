/*
 * Paints a faint, translucent black text watermark, "DEMO" by default, stretched across the full
 * width of the parent it is added to. On addNotify it sizes itself to the parent and follows the
 * parent's later resizes through a component listener. paintComponent draws only when the message
 * is not empty.
 */
package de.obvara.swing.control;

import de.obvara.tools.string.StringTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * A watermark component that covers its parent.
 * 
 */
public class DemoIndicator extends JComponent {

	private String message = "DEMO"; //$NON-NLS-1$

	private Color color;

	private static Color defaultColor;

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color defaultColor) {
		DemoIndicator.defaultColor = defaultColor;
	}

	public DemoIndicator() {
		setOpaque(false);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Following every resize of the parent keeps the watermark covering the whole parent area.
		getParent().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setSize(getParent().getWidth(), getParent().getHeight());
			}
		});
		setSize(getParent().getWidth(), getParent().getHeight());
	}

	protected Color createDefaultColor() {
		// Falls back to green when no default colour has been set.
		if (DemoIndicator.getDefaultColor() != null) {
			return DemoIndicator.getDefaultColor();
		} else {
			return Color.green;
		}
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Graphics2D g2 = ((Graphics2D) g);
		if (!StringTools.isEmpty(message)) {
			paintMessage(g2, width, height);
		}
	}

	protected void paintMessage(Graphics2D g2, int width, int height) {
		Font f = new Font("sanserif", Font.BOLD, 48);
		g2.setFont(f);
		double strWidth = g2.getFontMetrics().stringWidth(message);
		double strHeight = g2.getFontMetrics().getAscent() * 0.8d;
		// scale the text to the width, leaving a margin of 50 on each side
		double scaleFactor = (width - 100d) / strWidth;
		// For a component 600 wide and a string 200 wide the factor is (600 - 100) / 200 = 2.5.
		// Scaling the graphics also scales coordinates, so x = 50 / 2.5 = 20 lands at 50 device
		// pixels. y is chosen so the scaled baseline sits at half the height plus half the scaled
		// text height, which centres the text vertically.
		g2.scale(scaleFactor, scaleFactor);
		double x = 50 / scaleFactor;
		double y = (height + (strHeight * scaleFactor)) / (2 * scaleFactor);
		// Black at alpha 20 out of 255 keeps the watermark faint over the parent's content.
		g2.setColor(new Color(0, 0, 0, 20));
		g2.drawString(message, (float) x, (float) y);

	}

	public void setMessage(String message) {
		this.message = message;
	}

}
