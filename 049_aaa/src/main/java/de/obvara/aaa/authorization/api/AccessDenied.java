package de.obvara.aaa.authorization.api;

/**
 * Exception indicating that the access on resource is not allowed.
 * 
 */
public class AccessDenied extends AuthorizationException {

	/**
	 * Thrown when a strategy decides to refuse access; it carries no cause, only an optional
	 * message.
	 */
	public AccessDenied() {
		super();
	}

	public AccessDenied(String message) {
		super(message);
	}

}
