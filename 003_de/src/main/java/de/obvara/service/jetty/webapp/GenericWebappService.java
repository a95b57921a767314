/*
 * Concrete web application service with no hooks overridden, so it serves the folder named by its
 * id.
 */
package de.obvara.service.jetty.webapp;

public class GenericWebappService extends CommonWebappService {

	public GenericWebappService() {
		super();
	}

}
