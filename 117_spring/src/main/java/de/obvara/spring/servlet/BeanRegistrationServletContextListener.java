/*
 * Servlet listener that, when the context starts, injects its bean lists from the current web
 * application context and then configures registrations before mappings.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

/**
 * A {@class ServletContextListener} that collects registration and mapping
 * beans from it's application context.
 * 
 */
public class BeanRegistrationServletContextListener implements ServletContextListener {

	@Autowired(required = false)
	private List<Registration> registrations;

	@Autowired(required = false)
	private List<Mapping> mappings;

	/**
	 * Nothing to undo; registrations live as long as the servlet context.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// The container, not Spring, creates this listener, so fields are injected here; without
		// this call both lists remain null.
		SpringBeanAutowiringSupport.processInjectionBasedOnCurrentContext(this);
		final ServletContext sc = sce.getServletContext();
		// Order matters: filter mappings need their named filter added first.
		if (registrations != null) {
			for (Registration registration : registrations) {
				registration.configure(sc);
			}
		}
		if (mappings != null) {
			for (Mapping mapping : mappings) {
				mapping.configure(sc);
			}
		}
	}

}
