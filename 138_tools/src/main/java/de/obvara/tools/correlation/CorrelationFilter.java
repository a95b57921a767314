package de.obvara.tools.correlation;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.MDC;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Gives each HTTP request a correlation id: the one the client sends in the header
 * {@link #HEADER}, else a new one. The id is in the logging context (key {@link #MDC_KEY})
 * while the request is served and is sent back in the same header.
 */
public class CorrelationFilter implements Filter {

	public static final String HEADER = "X-Correlation-ID"; //$NON-NLS-1$

	public static final String MDC_KEY = "correlationId"; //$NON-NLS-1$

	public CorrelationFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String id = null;
		if (request instanceof HttpServletRequest) {
			id = ((HttpServletRequest) request).getHeader(HEADER);
		}
		// A blank header counts as missing and gets a new random UUID.
		if (id == null || id.trim().isEmpty()) {
			id = UUID.randomUUID().toString();
		}
		// The header is set before the chain runs, while the response can still take headers.
		if (response instanceof HttpServletResponse) {
			((HttpServletResponse) response).setHeader(HEADER, id);
		}
		String old = MDC.get(MDC_KEY);
		MDC.put(MDC_KEY, id);
		try {
			chain.doFilter(request, response);
		} finally {
			// Restore the value set before this request on this thread, or remove the key, so the
			// id does not stay with the next task this thread runs.
			if (old == null) {
				MDC.remove(MDC_KEY);
			} else {
				MDC.put(MDC_KEY, old);
			}
		}
	}
}
