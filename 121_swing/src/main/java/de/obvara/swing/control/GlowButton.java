/*
 * A JButton with no border and no filled content area, whose look comes from GlowButtonUI, which
 * draws a tinted glow behind the icon on rollover. The glow colour is kept on the button and
 * handed to the UI delegate both when it is set and when updateUI installs a new delegate, so a
 * look-and-feel change keeps it. main opens a small test frame with one such button.
 */
package de.obvara.swing.control;

import de.obvara.swing.common.SwingTools;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class GlowButton extends JButton {

	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setLayout(new GridBagLayout());
		ImageIcon icon = SwingTools.getIcon(
				"icons/view", GlowButton.class, null); //$NON-NLS-1$
		GlowButton gb = new GlowButton("test", icon);
		f.add(gb);
		f.pack();
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	private Color glowColor;

	public GlowButton() {
		super();
		init();
	}

	public GlowButton(Action a) {
		super(a);
		init();
	}

	public GlowButton(Icon icon) {
		super(icon);
		init();
	}

	public GlowButton(String text) {
		super(text);
		init();
	}

	public GlowButton(String text, Icon icon) {
		super(text, icon);
		init();
	}

	public Color getGlowColor() {
		return glowColor;
	}

	private void init() {
		setBorder(BorderFactory.createEmptyBorder());
		setContentAreaFilled(false);
	}

	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
		// Without a delegate there is nothing to forward to; the colour is applied when updateUI
		// next runs.
		if (getUI() == null) {
			return;
		}
		((GlowButtonUI) getUI()).setGlowColor(getGlowColor());
	}

	@Override
	public void updateUI() {
		// GlowButtonUI is always installed, whatever the current look and feel, which keeps the
		// casts to GlowButtonUI valid.
		setUI(new GlowButtonUI());
		// JButton's constructor already calls updateUI, before glowColor holds a value, so the
		// first delegate receives null and turns it into gray.
		if (getUI() == null) {
			return;
		}
		((GlowButtonUI) getUI()).setGlowColor(getGlowColor());
	};

}
