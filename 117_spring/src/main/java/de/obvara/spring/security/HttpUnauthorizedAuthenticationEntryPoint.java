package de.obvara.spring.security;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Entry point replying 401 with a Basic challenge for ordinary clients and a non-Basic one for
 * script requests.
 */
@Deprecated
public class HttpUnauthorizedAuthenticationEntryPoint implements
		AuthenticationEntryPoint {
	private static final Logger Log = LoggerFactory
			.getLogger(HttpUnauthorizedAuthenticationEntryPoint.class);

	private String realm = "application";

	@Override
	public void commence(HttpServletRequest request,
			HttpServletResponse response, AuthenticationException authException)
			throws IOException, ServletException {
		Log.trace("{} reply unauthorized", this);
		/*
		 * A browser or normal client gets a Basic challenge (triggers Basic Auth). An XHR request
		 * gets a non-Basic challenge so that no login box pops up.
		 */
		String requestedBy = request.getHeader("X-Requested-With"); //$NON-NLS-1$
		if ((requestedBy != null) && !requestedBy.isEmpty()) {
			response.addHeader("WWW-Authenticate", "Application driven"); //$NON-NLS-1$
		} else {
			// Realm is inserted unquoted, e.g. "Basic realm=application".
			response.addHeader("WWW-Authenticate", "Basic realm=" //$NON-NLS-1$//$NON-NLS-2$
					+ getRealm());
		}
		// Must come after addHeader, since sendError commits the response.
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
				authException.getMessage());
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

}
