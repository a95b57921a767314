package de.obvara.security.app.principal;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;

import java.util.Iterator;

/**
 * A security application that reads the principals stored on a device (for instance a card).
 */
public interface IPrincipalReader extends ISecurityApplication {

	/**
	 * @return The principals found on the device.
	 * @throws SecurityApplicationException
	 */
	public Iterator<IPrincipal> loadPrincipals() throws SecurityApplicationException;

}
