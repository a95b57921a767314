/*
 * Carries an OnlineActivation failure as a ServiceException, built either from a numeric return
 * code with an optional message and cause, or from a ServiceExceptionDetail; each constructor just
 * forwards to the matching superclass constructor.
 */
package de.obvara.biz.ws.server.onlineactivation;

import de.obvara.web.service.server.ServiceException;
import de.obvara.web.service.server.ServiceExceptionDetail;

/**
 * The {@link ServiceException} thrown by the {@link OnlineActivation}
 * service.
 * 
 */
public class OnlineActivationException extends ServiceException {

	static final long serialVersionUID = 1;

	public OnlineActivationException(int rc) {
		// Passes null as the message, so only the code identifies the failure, for example
		// RC_KEY_INVALID, which is 0x1000000 + 1.
		super(rc, null);
	}

	public OnlineActivationException(int rc, String message) {
		super(rc, message);
	}

	public OnlineActivationException(int rc, String message, Throwable cause) {
		super(rc, message, cause);
	}

	public OnlineActivationException(ServiceExceptionDetail detail) {
		super(detail);
	}

	public OnlineActivationException(ServiceExceptionDetail detail,
			Throwable cause) {
		super(detail, cause);
	}

	public OnlineActivationException(String message,
			ServiceExceptionDetail detail) {
		super(message, detail);
	}

	public OnlineActivationException(String message,
			ServiceExceptionDetail detail, Throwable cause) {
		super(message, detail, cause);
	}

}
