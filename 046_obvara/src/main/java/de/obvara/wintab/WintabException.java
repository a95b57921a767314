/*
 * Checked exception signalling a failed Wintab query or context open.
 */
package de.obvara.wintab;

public class WintabException extends Exception {

	private static final long serialVersionUID = 1L;

	public WintabException() {
		super();
	}

	public WintabException(String message) {
		super(message);
	}

}
