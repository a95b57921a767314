/*
 * Answers unauthenticated requests with HTTP 401 and a JSON error body naming where the client
 * should authenticate. The configured redirect path is resolved against the current JAX-RS URI
 * builder context and written as an absolute URL, next to the code Unauthorized and the
 * exception's message. Headers and status are set before the body is serialized with one shared
 * static ObjectMapper, and the buffer is then flushed.
 */
package de.obvara.spring.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.jaxrs.exception.ResponseError;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class ApiRedirectUnauthorizedAuthenticationEntryPoint implements AuthenticationEntryPoint {

	private static final String ERR_UNAUTHORIZED = "Unauthorized";

	private static ObjectMapper mapper = new ObjectMapper();

	private static final Logger Log = LoggerFactory.getLogger(ApiRedirectUnauthorizedAuthenticationEntryPoint.class);

	private String redirectUri;

	public ApiRedirectUnauthorizedAuthenticationEntryPoint(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException authenticationException) throws IOException, ServletException {
		Log.trace("{} reply UNAUTHORIZED", this);
		// A non-standard challenge scheme marks this 401 as carrying its redirect target in the
		// JSON body.
		response.addHeader("WWW-Authenticate", "API-Redirect");
		response.setHeader("content-type", "application/json");
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

		// JSON error body telling the client where to redirect for authentication
		ResponseError error = new ResponseError();
		DtoErrorWithRedirect detail = new DtoErrorWithRedirect();
		detail.setCode(ERR_UNAUTHORIZED);
		detail.setMessage(authenticationException.getMessage());
		// The path is appended to the current request's URI builder, and toURL throws if the built
		// URI is not absolute.
		URI redirectUri = JaxrsTools.getUriBuilderContext().path(getRedirectUri()).build();
		detail.setRedirectUri(redirectUri.toURL().toExternalForm());
		error.setError(detail);

		// Headers and status are already set here, because writing the body can commit the
		// response.
		mapper.writeValue(response.getOutputStream(), error);
		response.flushBuffer();
	}

	public String getRedirectUri() {
		return redirectUri;
	}
}
