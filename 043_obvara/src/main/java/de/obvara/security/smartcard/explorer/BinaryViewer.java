/*
 * Base panel holding the bytes to show; setBytes stores them and calls updateView, which
 * subclasses override to redraw.
 */
package de.obvara.security.smartcard.explorer;

import javax.swing.JPanel;

/**
 * A panel to show binary information in a GUI.
 * 
 * 
 */
public abstract class BinaryViewer extends JPanel {

	private byte[] bytes;

	protected BinaryViewer() {
		super();
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		// Identity check only: passing the same array again, even with changed contents, does not
		// refresh the view.
		if (this.bytes == bytes) {
			return;
		}
		this.bytes = bytes;
		updateView();
	}

	@Override
	public String toString() {
		return "Binary Viewer";
	}

	protected void updateView() {
	}

}
