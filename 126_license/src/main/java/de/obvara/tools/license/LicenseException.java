/*
 * Unchecked exception for license failures, so callers need no throws clause and the cause can be
 * kept.
 */
package de.obvara.tools.license;

public class LicenseException extends RuntimeException {

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable e) {
		super(message, e);
	}

}
