package de.obvara.service.servlet.common;

import de.obvara.service.container.IServiceContainerService;

import javax.servlet.Servlet;

/**
 * The interface of a servlet backed/controlled by an
 * {@link IServiceContainerService}.
 * 
 */
public interface IServiceContainerServiceServlet extends Servlet {

	/**
	 * Set the {@link IServiceContainerService} instance to be used.
	 * 
	 * @param serviceContainerService
	 *            The new {@link IServiceContainerService} instance
	 */
	void setServiceContainerService(IServiceContainerService serviceContainerService);

}
