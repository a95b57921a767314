/*
 * Panel that shows a label and text fixed at construction. The tree's CIA node uses it to display
 * PKCS#15 structures as plain strings.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel showing a fixed text under a given label.
 * 
 */
public class TextPanel extends CardDetailPanel {

	private String label = "";

	private String text = "";

	private JTextArea cText;

	public TextPanel(String label, String text) {
		super();
		init();
		setLabel(label);
		setText(text);
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// The stored text is copied into the area on every show, so a setText call takes effect
		// the next time the panel is shown, not immediately.
		cText.setText(getText());
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		add(cScroller);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setText(String text) {
		this.text = text;
	}
}
