/*
 * Shows the bytes as a hex dump in a scrollable monospaced text area, rebuilding the whole dump
 * text each time updateView runs.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.tools.hex.HexTools;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BinaryHexViewer extends BinaryFormattedViewer {

	private JTextArea cText;

	public BinaryHexViewer() {
		super();
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		cText.setFont(Font.decode("Courier-12"));
		final JScrollPane scroller = new JScrollPane();
		scroller.setViewportView(cText);
		add(scroller);
	}

	@Override
	public String toString() {
		// This text is what the selector combo box in BinaryMultiViewer displays for this viewer.
		return "Hex";
	}

	/**
	 * Null bytes disable and clear the area instead of showing an empty dump.
	 */
	@Override
	protected void updateView() {
		super.updateView();
		if (getBytes() == null) {
			cText.setEnabled(false);
			cText.setText("");
		} else {
			cText.setEnabled(true);
			final String temp = HexTools.bytesToHexDump(getBytes(), 0, getBytes().length,
					8, 4, true);
			cText.setText(temp);
		}
	}
}
