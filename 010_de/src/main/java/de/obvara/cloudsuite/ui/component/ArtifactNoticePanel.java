/*
 * Shows a notice's text in a read-only, transparent text pane, with text color and a painted
 * rounded background that both depend on the notice severity. The text color is fixed at
 * construction, while the background frame is painted again on every paint call, before the
 * superclass draws.
 */
package de.obvara.cloudsuite.ui.component;

import de.obvara.tools.notice.INotice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;

/**
 * Avatar to display a notice.
 * 
 */
@SuppressWarnings("serial")
class ArtifactNoticePanel extends AbstractDeviceArtifactPanel {
	private final INotice notice;

	public ArtifactNoticePanel(INotice notice) {
		super();
		this.notice = notice;
		createAppearance();
	}

	private void createAppearance() {
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(new BorderLayout(10, 0));
		JTextPane tp = new JTextPane();
		tp.setOpaque(false);
		tp.setEditable(false);
		tp.setFont(getBaseFont().deriveFont(Font.BOLD));
		tp.setForeground(getSeverityColor());
		tp.setText(notice.getString());
		add(tp, BorderLayout.CENTER);
	}

	// severity 30 = error, 20 = warning, 10 = info
	private Color getSeverityBackgroundColor() {
		if (30 == notice.getSeverity()) {
			return new Color(247, 227, 227, 255);
		}
		if (20 == notice.getSeverity()) {
			return new Color(255, 255, 100, 255);
		}
		if (10 == notice.getSeverity()) {
			return new Color(200, 250, 250, 255);
		}
		// Any severity other than 30, 20 or 10 gets this neutral grey background, and black text
		// in getSeverityColor.
		return new Color(0xd2, 0xd2, 0xd2, 0xff);
	}

	private Color getSeverityColor() {
		if (30 == notice.getSeverity()) {
			return Color.RED;
		}
		if (20 == notice.getSeverity()) {
			return new Color(70, 70, 70, 255);
		}
		if (10 == notice.getSeverity()) {
			return Color.BLUE;
		}
		return Color.BLACK;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// The frame is drawn first. Opacity is switched off during the superclass paint so the
		// default background fill does not cover it, and is switched back on afterwards.
		paintFrame(graphics);
		setOpaque(false);
		super.paintComponent(graphics);
		setOpaque(true);
	}

	protected void paintFrame(Graphics g) {
		int arc = 4;
		Graphics2D g2D = (Graphics2D) g;
		// Fill the background
		g2D.setPaint(getSeverityColor());
		// Filling the whole area with the text color and then an area inset by one pixel with the
		// background color leaves a one-pixel edge in the severity color. For severity 30 this
		// gives a red edge around a pale red fill, with corners rounded by arc 4.
		g2D.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		g2D.setPaint(getSeverityBackgroundColor());
		g2D.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, arc, arc);
	}
}
