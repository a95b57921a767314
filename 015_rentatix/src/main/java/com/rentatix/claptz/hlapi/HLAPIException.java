/*
 * Checked exception for the high-level API, offering the four standard Exception constructors.
 */
package com.rentatix.claptz.hlapi;

public class HLAPIException extends Exception {

	public HLAPIException() {
	}

	public HLAPIException(String message) {
		super(message);
	}

	public HLAPIException(String message, Throwable cause) {
		super(message, cause);
	}

	public HLAPIException(Throwable cause) {
		super(cause);
	}

}
