/*
 * At servlet context startup, applies every autowired Registration bean, then every Mapping bean,
 * to the context.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletContextInitializer;

public class BeanRegistrationServletContextInitializer implements ServletContextInitializer {

	/**
	 * Optional; stays null when no such beans exist, and the loop below is then skipped.
	 */
	@Autowired(required = false)
	private List<Registration> registrations;

	@Autowired(required = false)
	private List<Mapping> mappings;

	@Override
	public void onStartup(ServletContext servletContext) throws ServletException {
		// Registrations go first because a filter mapping looks up, by name, a filter that must
		// already have been added.
		if (registrations != null) {
			for (Registration registration : registrations) {
				registration.configure(servletContext);
			}
		}
		if (mappings != null) {
			for (Mapping mapping : mappings) {
				mapping.configure(servletContext);
			}
		}
	}

}
