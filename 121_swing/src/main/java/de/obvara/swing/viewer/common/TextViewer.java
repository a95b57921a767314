/*
 * Shows a String value read-only in a scrolling text area.
 */
package de.obvara.swing.viewer.common;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextViewer extends Viewer<String> {

	private JTextArea text;

	public TextViewer(int style) {
		super(style);
	}

	@Override
	protected void basicUpdateView() {
		// Skips updates that arrive before createControl has made the area.
		if (text == null) {
			return;
		}
		text.setText(getValue());
	}

	@Override
	protected Component createControl(int style) {
		text = new JTextArea();
		text.setEditable(false);
		return new JScrollPane(text);
	}

}
