/*
 * Delegates a Servlet to an instance created from the class named by the "servlet-class" init
 * parameter. init loads the delegate and initialises it. service, destroy, getServletConfig and
 * getServletInfo forward to it, and each lifecycle call is wrapped in overridable before and after
 * hooks, with the after hook in a finally block. The proxy stores no config of its own, so the
 * delegate must be loaded by init before the other methods are used.
 */
package de.obvara.servlet.common;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A helper servlet class that delegates to a servlet implementation loaded
 * from the class named in the "servlet-class" init parameter.
 */
public abstract class ProxyServlet implements Servlet {

	private Servlet servlet;

	protected ClassLoader createClassLoader(ServletConfig servletConfig)
			throws ServletException {
		// Subclasses may override this to choose the loader for the delegate class; the default is
		// the loader of the concrete proxy class.
		return this.getClass().getClassLoader();
	}

	public void destroy() {
		try {
			hookBeforeDestroy();
			getServlet().destroy();
		} finally {
			// Runs even if the delegate's destroy throws.
			hookAfterDestroy();
		}
	}

	/**
	 * @return Returns the servlet.
	 */
	public Servlet getServlet() {
		return servlet;
	}

	public ServletConfig getServletConfig() {
		// The proxy keeps no config, so this returns whatever the delegate stored during its own
		// init.
		return getServlet().getServletConfig();
	}

	public String getServletInfo() {
		return getServlet().getServletInfo();
	}

	protected void hookAfterDestroy() {
		// do nothing
	}

	protected void hookAfterInit(ServletConfig servletConfig) throws ServletException {
		// do nothing
	}

	protected void hookAfterService(ServletRequest request,
			ServletResponse response) throws ServletException, IOException {
		// do nothing
	}

	protected void hookBeforeDestroy() {
		// do nothing
	}

	protected void hookBeforeInit(ServletConfig servletConfig) throws ServletException {
		// do nothing
	}

	protected void hookBeforeService(ServletRequest request,
			ServletResponse response) throws ServletException, IOException {
		// do nothing
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		try {
			load(servletConfig);
			hookBeforeInit(servletConfig);
			// The delegate is initialised only after load has assigned the servlet field.
			getServlet().init(servletConfig);
		} finally {
			// The after hook runs even when load or the delegate's init throws.
			hookAfterInit(servletConfig);
		}
	}

	protected void load(ServletConfig servletConfig) throws ServletException {
		String servletClass = servletConfig.getInitParameter("servlet-class");
		ClassLoader classLoader = createClassLoader(servletConfig);
		try {
			servlet = ObjectTools.createObject(servletClass,
					Servlet.class, classLoader);
		} catch (ObjectCreationException e) {
			// Creation failures become a ServletException naming the class, so the container marks
			// the servlet as unavailable.
			throw new ServletException("error loading '" + servletClass + "'", e);
		}
	}

	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		try {
			hookBeforeService(request, response);
			getServlet().service(request, response);
		} finally {
			// Runs after every request, including failed ones.
			hookAfterService(request, response);
		}
	}
}
