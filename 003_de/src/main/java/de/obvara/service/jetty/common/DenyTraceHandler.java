package de.obvara.service.jetty.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * A Jetty handler that denies any TRACE request and returns a status
 * 405 (method not allowed) to the client
 */
public class DenyTraceHandler extends AbstractHandler {

	private static final String METHOD_TRACE = "TRACE";

	/**
	 * Only TRACE requests are marked handled with status 405; for every other method the request
	 * is not marked, so later handlers still process it.
	 */
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String method = request.getMethod();
		// The comparison is case sensitive, so only the exact method name "TRACE" is refused.
		if (method.equals(METHOD_TRACE)) {
			baseRequest.setHandled(true);
			response.setStatus(405);
		}
	}

}
