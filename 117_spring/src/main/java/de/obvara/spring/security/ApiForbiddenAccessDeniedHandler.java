/*
 * Answers both failed authentication and denied access with the same 403 JSON error. Either entry
 * point calls process, which publishes an authorization-failed observation for the request path
 * and then writes the error body. The shared static ObjectMapper serializes the ResponseError with
 * no per-request setup.
 */
package de.obvara.spring.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.exception.ExceptionTools;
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
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;

public class ApiForbiddenAccessDeniedHandler
		implements AccessDeniedHandler, AuthenticationEntryPoint {

	private static final String HTTP_HEADER_CONTENT_TYPE = "content-type";

	private static final String ERR_FORBIDDEN = "Forbidden";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Logger Log = LoggerFactory.getLogger(ApiForbiddenAccessDeniedHandler.class);

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException exception)
			throws IOException, ServletException {
		process(request, response, exception);
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response,
			AccessDeniedException exception)
			throws IOException, ServletException {
		process(request, response, exception);
	}

	protected void process(HttpServletRequest request, HttpServletResponse response,
			Exception exception) throws IOException {
		Log.trace("{} reply FORBIDDEN ({})", this, ExceptionTools.getMessage(exception));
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
		// Status and content type must come before the write below, because writing to the stream
		// can commit the response, and headers set after that are ignored.
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setHeader(HTTP_HEADER_CONTENT_TYPE, "application/json");
		ResponseError error = new ResponseError();
		DtoError detail = new DtoError();
		detail.setCode(ERR_FORBIDDEN);
		// For a request to /api/orders the body carries code "Forbidden" and message "Accessing
		// /api/orders is forbidden". The path is the request URI without its query string.
		detail.setMessage("Accessing " + path + " is forbidden");
		error.setError(detail);
		MAPPER.writeValue(response.getOutputStream(), error);
		// Commits the response, so nothing later can change the 403 reply.
		response.flushBuffer();
	}
}
