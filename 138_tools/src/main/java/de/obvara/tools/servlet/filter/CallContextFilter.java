package de.obvara.tools.servlet.filter;

import java.io.IOException;

import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Makes the HTTP request and response known to the code that serves them (see
 * {@link WebContext}) for the time of the request.
 */
public class CallContextFilter implements Filter {

	public CallContextFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		// The outer values are kept so that a nested pass through this filter, such as a forward
		// or include, gets the outer request back afterwards.
		HttpServletRequest oldRequest = WebContext.getRequest();
		HttpServletResponse oldResponse = WebContext.getResponse();
		WebContext.set((HttpServletRequest) request, (HttpServletResponse) response);
		try {
			chain.doFilter(request, response);
		} finally {
			// With no outer request the entries are removed rather than set to null, so pooled
			// threads keep nothing after the request.
			if (oldRequest == null) {
				WebContext.clear();
			} else {
				WebContext.set(oldRequest, oldResponse);
			}
		}
	}
}
