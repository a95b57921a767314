package de.obvara.aaa.authorization.api;

/**
 * Exception indicating that the access on resource is not allowed.
 *
 */
public abstract class AuthorizationException extends RuntimeException {

	/**
	 * Unchecked, so callers of checkAccess need no throws clause, and abstract, so only concrete
	 * subclasses such as AccessDenied are ever thrown.
	 */
	protected AuthorizationException() {
		super();
	}

	protected AuthorizationException(String message) {
		super(message);
	}

}
