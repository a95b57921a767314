package de.obvara.tools.requestmeta.servlet;

import de.obvara.tools.requestmeta.model.RequestMetaData;
import de.obvara.tools.requestmeta.model.RequestMetaDataStore;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * A servlet filter recording the meta data of each HTTP request into the active
 * {@link RequestMetaDataStore}.
 */
public class RequestMetaFilter implements Filter {

	public RequestMetaFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Non-HTTP requests pass through without a record.
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Taken before the chain, so the duration covers the later filters and the servlet.
		long created = System.currentTimeMillis();
		// If the chain throws, the record is still made and the exception then goes on to the
		// caller.
		try {
			chain.doFilter(request, response);
		} finally {
			// Recorded also when the chain fails, with the status set so far.
			RequestMetaDataStore.getActive().record(new RequestMetaData(created, httpRequest.getMethod(),
					httpRequest.getRequestURI(), httpRequest.getQueryString(), httpRequest.getRemoteAddr(),
					httpResponse.getStatus(), System.currentTimeMillis() - created));
		}
	}

}
