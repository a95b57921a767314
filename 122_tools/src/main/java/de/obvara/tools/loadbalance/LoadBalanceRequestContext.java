/*
 * Builds context and root URI builders for the current servlet request and passes each one to the
 * active load balance context before returning it, so generated links carry whatever marker that
 * context adds.
 */
package de.obvara.tools.loadbalance;

import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.servlet.common.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

/**
 * Add load balancing operation to request dispatching.
 */
public class LoadBalanceRequestContext implements IRequestContext {

	public LoadBalanceRequestContext() {
	}

	@Override
	public UriBuilder getUriBuilderContext() {
		HttpServletRequest request = WebContext.getRequest();
		UriBuilder builder = JaxrsTools.getUriBuilderContext(request);
		// With StandardLoadBalanceContext this sets the sticky query parameter; with
		// DirectLoadBalanceContext the builder comes back unchanged.
		LoadBalanceContext.get().processUri(builder);
		return builder;
	}

	@Override
	public UriBuilder getUriBuilderRoot() {
		HttpServletRequest request = WebContext.getRequest();
		UriBuilder builder = JaxrsTools.getUriBuilderRoot(request);
		LoadBalanceContext.get().processUri(builder);
		return builder;
	}

}
