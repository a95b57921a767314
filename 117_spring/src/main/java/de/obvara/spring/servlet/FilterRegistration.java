/*
 * Adds the held instance to the servlet context as a filter under the configured name.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.Filter;
import jakarta.servlet.ServletContext;

public class FilterRegistration extends NamedRegistration {

	@Override
	public void configure(ServletContext sc) {
		sc.addFilter(getName(), getInstance());
	}

	@Override
	public Filter getInstance() {
		return (Filter) super.getInstance();
	}

}
