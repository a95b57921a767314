package de.obvara.tools.servlet.filter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Writes one line per HTTP request to the logger "accesslog": client, method, path, status and
 * duration.
 */
public class AccessLogFilter implements Filter {

	private static final Logger Log = LoggerFactory.getLogger("accesslog"); //$NON-NLS-1$

	public AccessLogFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Only HTTP exchanges are timed, since the log line needs the method and status; with info
		// logging off nothing is measured.
		if (!Log.isInfoEnabled() || !(request instanceof HttpServletRequest)
				|| !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		long start = System.currentTimeMillis();
		try {
			chain.doFilter(request, response);
		} finally {
			// Logged in finally, so requests whose chain throws are logged too, with whatever
			// status the response holds at that point.
			long millis = System.currentTimeMillis() - start;
			Log.info("{} {} {} {} {}ms", httpRequest.getRemoteAddr(), httpRequest.getMethod(), //$NON-NLS-1$
					httpRequest.getRequestURI(), ((HttpServletResponse) response).getStatus(), millis);
		}
	}
}
