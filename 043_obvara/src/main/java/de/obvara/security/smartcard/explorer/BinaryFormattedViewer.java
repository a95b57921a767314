/*
 * Abstract base shared by the hex and simple TLV viewers.
 */
package de.obvara.security.smartcard.explorer;

public abstract class BinaryFormattedViewer extends BinaryViewer {

	protected BinaryFormattedViewer() {
		super();
	}

}
