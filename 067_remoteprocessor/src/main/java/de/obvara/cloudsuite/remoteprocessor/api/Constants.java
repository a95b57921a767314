/*
 * Holds the error codes as public String constants. Each value is its field name without the Error
 * prefix, so callers can compare codes by plain string equality.
 */
package de.obvara.cloudsuite.remoteprocessor.api;

/**
 * Common error code constants.
 * 
 */
public class Constants {
	/**
	 * These are plain String values, so comparing them against a received code must use equals
	 * rather than reference identity.
	 */
	public static final String ErrorAccessDenied = "AccessDenied";

	public static final String ErrorInvalidMethod = "InvalidMethod";

	public static final String ErrorInvalidArgument = "InvalidArgument";

	public static final String ErrorSessionInvalidState = "SessionInvalidState";

	public static final String ErrorJobCreationFailed = "JobCreationFailed";

	public static final String ErrorJobNotFound = "JobNotFound";

	public static final String ErrorJobInvalidState = "JobInvalidState";

	public static final String ErrorJobCallbackError = "JobCallbackError";

	public static final String ErrorDocumentInvalidState = "DocumentInvalidState";

	public static final String ErrorDocumentInvocationError = "DocumentInvocationError";
}
