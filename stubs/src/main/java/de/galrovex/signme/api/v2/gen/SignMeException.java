// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * A call to the sign-me service failed.
 */
public class SignMeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignMeException(String message) {
		super(message);
	}

	public SignMeException(String message, Throwable cause) {
		super(message, cause);
	}
}
