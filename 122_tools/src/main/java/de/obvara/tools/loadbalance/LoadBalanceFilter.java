package de.obvara.tools.loadbalance;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * A servlet filter that lets the active {@link ILoadBalanceContext} mark every response (for
 * instance with a sticky cookie), so that following requests reach the same node.
 */
public class LoadBalanceFilter implements Filter {

	public LoadBalanceFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The marker goes on before the chain runs, while the response is not yet committed.
		if (response instanceof HttpServletResponse) {
			// A failure here stops the request before the chain runs; a non-HTTP response passes
			// on unmarked.
			LoadBalanceContext.get().processResponse((HttpServletResponse) response);
		}
		chain.doFilter(request, response);
	}

}
