/*
 * Signals a failed login; constructors without a message take the bundle text for
 * AuthenticationFailed.message, and a given cause is passed on to the parent exception.
 */
package de.obvara.security.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * A generic exception for "login failures".
 * 
 * 
 */
public class AuthenticationFailed extends AuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AuthenticationFailed() {
		this(Msg.getString("AuthenticationFailed.message")); //$NON-NLS-1$
	}

	public AuthenticationFailed(String message) {
		super(message);
	}

	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationFailed(Throwable cause) {
		super(Msg.getString("AuthenticationFailed.message"), //$NON-NLS-1$
				cause);
	}
}
