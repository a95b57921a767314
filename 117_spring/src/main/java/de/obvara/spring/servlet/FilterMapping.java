/*
 * Maps a filter that was already added, found by name, to URL patterns and servlet names; a null
 * or empty array adds no mapping of that kind.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;

public class FilterMapping extends Mapping {

	private String[] urlPatterns;
	/**
	 * Defaults to true, placing these mappings after any declared in the deployment descriptor.
	 */
	private boolean matchAfter = true;
	private String[] servletNames;

	@Override
	public void configure(ServletContext sc) {
		// Precondition: a filter with this name must already be added, otherwise this registration
		// is null.
		jakarta.servlet.FilterRegistration registration = sc.getFilterRegistration(getName());
		if (getUrlPatterns() != null && getUrlPatterns().length > 0) {
			// Null dispatcher types means the servlet API default, REQUEST only.
			registration.addMappingForUrlPatterns(null, isMatchAfter(), getUrlPatterns());
		}
		if (getServletNames() != null && getServletNames().length > 0) {
			registration.addMappingForServletNames(null, isMatchAfter(), getServletNames());
		}
	}

	public String[] getServletNames() {
		return servletNames;
	}

	public String[] getUrlPatterns() {
		return urlPatterns;
	}

	public boolean isMatchAfter() {
		return matchAfter;
	}

	public void setMatchAfter(boolean matchAfter) {
		this.matchAfter = matchAfter;
	}

	public void setServletNames(String[] servletNames) {
		this.servletNames = servletNames;
	}

	public void setUrlPatterns(String[] urlPatterns) {
		this.urlPatterns = urlPatterns;
	}

}
