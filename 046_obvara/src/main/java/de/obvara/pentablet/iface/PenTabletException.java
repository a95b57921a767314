/*
 * Checked exception for pen tablet failures, carrying a message, an underlying cause, or both.
 */
package de.obvara.pentablet.iface;

public class PenTabletException extends Exception {

	private static final long serialVersionUID = 1L;

	public PenTabletException(String msg) {
		super(msg);
	}

	public PenTabletException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public PenTabletException(Throwable cause) {
		super(cause);
	}
}
