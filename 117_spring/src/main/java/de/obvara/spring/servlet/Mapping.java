package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;

/**
 * The base class for a servlet {@class Mapping} used for registration of
 * filters and servlets to URL patterns.
 * 
 */
public class Mapping {

	/**
	 * Must match the name used for the corresponding filter or servlet registration.
	 */
	private String name;

	/**
	 * Implemented by subclasses to configure the mapping to the web context.
	 * 
	 * @param sc
	 *            The servlet context.
	 */
	public void configure(ServletContext sc) {
	}

	public String getName() {
		return name;
	}

	/**
	 * The name of the filter or servlet the {@class Mapping} instance applies
	 * to.
	 * 
	 * @param name
	 *            The target name.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
