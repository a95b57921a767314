package de.obvara.spring.security;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Turns access denial into a 401 with a challenge chosen by request kind; realm defaults to
 * "application".
 */
public class HttpUnauthorizedAccessDeniedHandler implements AccessDeniedHandler {

	private static final Logger Log = LoggerFactory
			.getLogger(HttpUnauthorizedAccessDeniedHandler.class);

	private String realm = "application";

	public String getRealm() {
		return realm;
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response,
			AccessDeniedException ex) throws IOException, ServletException {
		Log.trace("{} reply unauthorized", this);
		/*
		 * A browser or normal client gets a Basic challenge (triggers Basic Auth). An XHR request
		 * gets a non-Basic challenge so that no login box pops up.
		 */
		String requestedBy = request.getHeader("X-Requested-With"); //$NON-NLS-1$
		// Any non-empty X-Requested-With value counts as a script request.
		if ((requestedBy != null) && !requestedBy.isEmpty()) {
			response.addHeader("WWW-Authenticate", "Application driven"); //$NON-NLS-1$
		} else {
			response.addHeader("WWW-Authenticate", "Basic realm=" //$NON-NLS-1$//$NON-NLS-2$
					+ getRealm());
		}
		// sendError commits the response, so the challenge header must be added before it.
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED, ex.getMessage());
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

}
