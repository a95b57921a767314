/*
 * Delegates a Filter to an instance whose class is named by the "filter-class" init parameter.
 * init stores the config, load creates the delegate with the class loader from createClassLoader,
 * and the delegate is then initialised. Every lifecycle call is wrapped in before and after hooks
 * that subclasses override, and each after hook runs in a finally block.
 */
package de.obvara.servlet.common;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A helper filter class that delegates to a filter implementation loaded from
 * the class named in the "filter-class" init parameter.
 */
public abstract class ProxyFilter implements Filter {

	private Filter filter;

	private FilterConfig filterConfig;

	/**
	 * Subclasses may override this to load the delegate from another class loader; the default is
	 * the loader of the concrete proxy class.
	 */
	protected ClassLoader createClassLoader(FilterConfig filterConfig)
			throws ServletException {
		return this.getClass().getClassLoader();
	}

	public void destroy() {
		try {
			hookBeforeDestroy();
			getFilter().destroy();
		} finally {
			// Runs even if the delegate's destroy throws.
			hookAfterDestroy();
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		try {
			hookBeforeFilter(request, response, filterChain);
			getFilter().doFilter(request, response, filterChain);
		} finally {
			// Runs even when the delegate or the before hook throws, so subclasses can clean up
			// per-request state here.
			hookAfterFilter(request, response, filterChain);
		}
	}

	/**
	 * @return Returns the filter.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	protected void hookAfterDestroy() {
		// do nothing
	}

	protected void hookAfterFilter(ServletRequest request,
			ServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// do nothing
	}

	protected void hookAfterInit(FilterConfig filterConfig)
			throws ServletException {
		// do nothing
	}

	protected void hookBeforeDestroy() {
		// do nothing
	}

	protected void hookBeforeFilter(ServletRequest request,
			ServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// do nothing
	}

	protected void hookBeforeInit(FilterConfig filterConfig)
			throws ServletException {
		// do nothing
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// Assigned before load, so getFilterConfig returns the config even inside the hooks
			// and after a failed load.
			this.filterConfig = filterConfig;
			load(filterConfig);
			hookBeforeInit(filterConfig);
			// The delegate is initialised only after load has assigned the filter field.
			getFilter().init(filterConfig);
		} finally {
			// The after hook runs even when load or the delegate's init throws.
			hookAfterInit(filterConfig);
		}
	}

	protected void load(FilterConfig filterConfig) throws ServletException {
		String filterClass = filterConfig.getInitParameter("filter-class");
		ClassLoader classLoader = createClassLoader(filterConfig);
		try {
			filter = ObjectTools.createObject(filterClass,
					Filter.class, classLoader);
		} catch (ObjectCreationException e) {
			// Creation failures are wrapped in a ServletException that names the class, so the
			// container reports a failed filter init.
			throw new ServletException("error loading '" + filterClass + "'", e);
		}
	}

}
