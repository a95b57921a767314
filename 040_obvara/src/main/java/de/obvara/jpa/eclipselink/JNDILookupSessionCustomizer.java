/*
 * Switches the EclipseLink session's login connector to JNDI lookup type 1 during session
 * customization; it assumes that connector is a JNDIConnector, and any other connector makes the
 * cast fail.
 */
package de.obvara.jpa.eclipselink;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Session;

public class JNDILookupSessionCustomizer implements SessionCustomizer {
	@Override
	public void customize(Session session) throws Exception {
		// set the JNDI lookup type of the connector
		JNDIConnector connector = (JNDIConnector) session.getLogin().getConnector();
		connector.setLookupType(1);
	}
}
