/*
 * Unchecked counterpart of HLAPIException for the high-level API, offering the four standard
 * RuntimeException constructors.
 */
package com.rentatix.claptz.hlapi;

public class HLAPIRuntimeException extends RuntimeException {

	public HLAPIRuntimeException() {
	}

	public HLAPIRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public HLAPIRuntimeException(String message) {
		super(message);
	}

	public HLAPIRuntimeException(Throwable cause) {
		super(cause);
	}
}
