package de.obvara.security.app.principal;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.conversation.IConversation;

/**
 * A security application that creates and deletes the principals (key and certificate) of a device.
 */
public interface IPrincipalAdministration extends ISecurityApplication {

	/**
	 * @return true if this device can create principals.
	 */
	public boolean canCreate();

	/**
	 * @return true if this device can delete principals.
	 */
	public boolean canDelete();

	/**
	 * Create a new principal.
	 *
	 * @return The conversation completing with the principal created.
	 * @throws SecurityApplicationException
	 */
	public IConversation<IPrincipal> createPrincipal() throws SecurityApplicationException;

	/**
	 * Delete the principal matching <code>filter</code>.
	 *
	 * @throws SecurityApplicationException
	 */
	public void deletePrincipal(IPrincipalFilter filter) throws SecurityApplicationException;

}
