/*
 * Replies to unauthenticated requests with a 401 JSON error after publishing an
 * authorization-failed observation for the request path. Unlike the forbidden handler, it also
 * sends an authentication challenge.
 */
package de.obvara.spring.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.jaxrs.exception.DtoError;
import de.obvara.tools.jaxrs.exception.ResponseError;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.observation.api.Observation;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class ApiUnauthorizedAuthenticationEntryPoint
		implements AuthenticationEntryPoint {

	private static final String ERR_UNAUTHORIZED = "Unauthorized";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Logger Log =
			LoggerFactory.getLogger(ApiUnauthorizedAuthenticationEntryPoint.class);

	@Override
	public void commence(
			HttpServletRequest request,
			HttpServletResponse response,
			AuthenticationException exception)
			throws IOException, ServletException {
		Log.trace("{} reply UNAUTHORIZED", this);
		// reporting
		final IMessage msg = LiteralMessage.create("failed", "authorization failed");
		String path = request.getRequestURI();
		Observation.builder()
				.source("authorization")
				.put("resourceType", "Service")
				.put("resourceId", path)
				.put("operationId", "execute")
				.message(msg)
				.build()
				.publish();
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		// The challenge names the scheme "API" rather than Basic, so no Basic credentials are
		// requested.
		response.setHeader("WWW-Authenticate", "API");
		response.setHeader("content-type", "application/json");
		ResponseError error = new ResponseError();
		DtoError detail = new DtoError();
		detail.setCode(ERR_UNAUTHORIZED);
		// For /api/orders the message reads "Accessing /api/orders is not authorized", with code
		// "Unauthorized".
		detail.setMessage("Accessing " + path + " is not authorized");
		error.setError(detail);
		// All headers are set above because writing the body can commit the response. flushBuffer
		// then commits it.
		MAPPER.writeValue(response.getOutputStream(), error);
		response.flushBuffer();
	}
}
