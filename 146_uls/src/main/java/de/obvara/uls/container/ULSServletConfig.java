package de.obvara.uls.container;

import javax.servlet.Servlet;

/**
 * A servlet registered in a {@link ULSServletContext}, with the name it is known by.
 */
public class ULSServletConfig {

	private Servlet servlet;

	private String servletName;

	/**
	 * Created through ULSServletContext.createServletConfig. The servlet and its name are set
	 * afterwards.
	 */
	protected ULSServletConfig() {
		super();
	}

	public Servlet getServlet() {
		return servlet;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServlet(Servlet servlet) {
		this.servlet = servlet;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

}
