/*
 * Adds the held instance to the servlet context as a servlet under the configured name.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.Servlet;
import jakarta.servlet.ServletContext;

public class ServletRegistration extends NamedRegistration {

	@Override
	public void configure(ServletContext sc) {
		sc.addServlet(getName(), getInstance());
	}

	@Override
	public Servlet getInstance() {
		return (Servlet) super.getInstance();
	}

}
