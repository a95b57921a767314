package de.obvara.chart;

import de.obvara.graphic.TextStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedString;
import java.util.Iterator;

/**
 * Der Titel, wenn es ihn in diesem Chart gibt.
 * 
 */
public class Title extends Label {

	public Title(String text) {
		super(text);
	}

	/**
	 * Hier wird der in diesem Modell generell gültige Textstil für Beschriftungen
	 * definiert.
	 * 
	 * @see de.obvara.chart.Label#getDefaultTextStyle()
	 */
	@Override
	public TextStyle getDefaultTextStyle() {
		// Title font height is a fortieth of the chart height, so 800 pixels give a 20 point bold
		// font.
		return new TextStyle("Arial", Font.BOLD,
				getChart().getHeight() / 40, Color.black);
	}

	@Override
	public boolean isHorizontalCenterPosition() {
		// Position 0 places the title centered at the top, beside what the superclass allows.
		return super.isHorizontalCenterPosition() || getPosition() == 0;
	}

	@Override
	public boolean isTopPosition() {
		return super.isTopPosition() || getPosition() == 0;
	}

	@Override
	public void paintForeground(Graphics2D g) {
		super.paintForeground(g);
		//
		// store old transform
		AffineTransform oldTransform = g.getTransform();
		//
		// transform the graphic context
		g.rotate(Math.toRadians(getRotation()), getX(), getY());

		getTextStyle().formatGraphics(g);
		//
		// render chart title
		//
		int cy = getY() + getInnerMargin(); // child y coord
		Iterator it = getLines().iterator();
		while (it.hasNext()) {
			// Height is added before drawing because drawString takes the baseline; the first line
			// sits one line height below the inner margin.
			cy += g.getFontMetrics().getHeight();
			String line = (String) it.next();

			String string = line;
			if (string != null && string.length() > 0) {
				AttributedString labelString = new AttributedString(string);
				labelString.addAttribute(TextAttribute.FONT, g.getFont());
				labelString.addAttribute(TextAttribute.FOREGROUND, g
						.getPaint());

				// Each line is centered within the title width on its own measured width.
				g.drawString(labelString.getIterator(), (float) (getX() + ((getWidth() - g.getFontMetrics()
						.stringWidth(line)) / 2)), (float) cy);
			}
		}
		//
		// restore original transform
		g.setTransform(oldTransform);
	}
}
