package de.obvara.uls.container;

/**
 * Maps the request paths matching a pattern (servlet syntax, for example "/sign/*") to a servlet
 * of a {@link ULSServletContext}.
 */
public class ULSServletMap {

	private String pattern;

	private ULSServletConfig servletConfig;

	/**
	 * Created through ULSServletContext.createServletMap. Both the pattern and the servlet config
	 * are read when the context handler is built.
	 */
	protected ULSServletMap() {
		super();
	}

	public String getPattern() {
		return pattern;
	}

	public ULSServletConfig getServletConfig() {
		return servletConfig;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setServletConfig(ULSServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

}
