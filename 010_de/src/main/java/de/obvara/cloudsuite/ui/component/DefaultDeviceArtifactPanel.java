/*
 * Renders a message string as HTML in a read-only, transparent text pane that fills the panel.
 */
package de.obvara.cloudsuite.ui.component;

import java.awt.BorderLayout;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A simple default implementation of a panel that displays a message as
 * html
 */
@SuppressWarnings("serial")
public class DefaultDeviceArtifactPanel extends AbstractDeviceArtifactPanel {
	private final String message;

	public DefaultDeviceArtifactPanel(String message) {
		super();
		this.message = message;
		createAppearance();
	}

	private void createAppearance() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 0));
		JTextPane tp = new JTextPane();
		tp.setOpaque(false);
		tp.setEditable(false);
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		// Adds a body rule with the label font's family and point size, so plain HTML matches the
		// rest of the UI. The rule is added before the kit is installed and the text is set.
		String ruleFont = "body { font-family: " + getBaseFont().getName() + "; font-size: "
				+ getBaseFont().getSize() + "pt; }";
		htmlKit.getStyleSheet().addRule(ruleFont);
		tp.setEditorKit(htmlKit);
		tp.setText(message);
		add(tp, BorderLayout.CENTER);
	}

}
