/*
 * Button UI delegate that paints a soft coloured halo behind the icon while the mouse is over the
 * button. On the first rollover, paintIcon renders the icon into a translucent image padded by
 * BORDER pixels on every side and runs two Gaussian blur passes over it. It then tints the image
 * with the glow colour and keeps it in glow for later rollovers. The normal icon is always drawn
 * on top; getPreferredSize adds room for the halo and paintFocus adds a blue dashed rectangle.
 */
package de.obvara.swing.control;

import de.obvara.swing.common.ColorTintFilter;
import de.obvara.swing.common.SwingTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class GlowButtonUI extends BasicButtonUI {

	/**
	 * Padding in pixels around the icon in the glow image; a 32 x 32 icon gives a 128 x 128 glow
	 * image, and half of BORDER serves as blur radius and as extra preferred size.
	 */
	private static final int BORDER = 48;

	private BufferedImage glow;

	private Color glowColor = Color.GRAY;

	public Color getGlowColor() {
		return glowColor;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension d = super.getPreferredSize(c);
		// With BORDER 48 the preferred size grows by 24 pixels in each direction, so 80 x 30
		// becomes 104 x 54.
		d.setSize(d.width + BORDER / 2, d.height + BORDER / 2);
		return d;
	}

	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect,
			Rectangle textRect, Rectangle iconRect) {
		super.paintFocus(g, b, viewRect, textRect, iconRect);
		int w = b.getWidth();
		int h = b.getHeight();
		g.setColor(Color.BLUE);
		// Drawn 2 pixels inside the edge of the whole button, not just around the text.
		BasicGraphicsUtils.drawDashedRect(g, 2, 2, w - 4, h - 4);
	}

	@Override
	protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		// Any Icon type is accepted; it is painted through the Icon interface.
		Icon icon = b.getIcon();
		if (model.isRollover()) {
			if (glow == null) {
				// blurred and tinted copy of the icon, cached for later rollovers
				glow = GraphicsUtilities
						.createCompatibleTranslucentImage(
								iconRect.width + BORDER * 2, iconRect.height + BORDER
										* 2);
				Graphics2D g2 = glow.createGraphics();
				icon.paintIcon(c, g2, BORDER, BORDER);
				g2.dispose();
				// Two blur passes of radius 24; the padding gives the spread-out glow room so it
				// does not reach the image edge.
				glow = SwingTools.getGaussianBlurFilter(BORDER / 2, true, 1.5f).filter(
						glow, null);
				glow = SwingTools.getGaussianBlurFilter(BORDER / 2, false, 1.5f).filter(
						glow, null);
				glow = new ColorTintFilter(getGlowColor(), 1f).filter(glow, null);
			}
			((Graphics2D) g).drawImage(glow, iconRect.x - BORDER, iconRect.y - BORDER, null);
		}
		super.paintIcon(g, c, iconRect);
	}

	public void setGlowColor(Color glowColor) {
		if (glowColor == null) {
			// Null falls back to gray, the same as the initial value.
			glowColor = Color.GRAY;
		}
		this.glowColor = glowColor;
	}

}
