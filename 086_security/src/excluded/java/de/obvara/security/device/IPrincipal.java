package de.obvara.security.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A "logical" endpoint within a {@link IDevice}. Principals are use for
 * association of security operations.
 * 
 */
public interface IPrincipal extends IAttributeSupport, INotificationSupport,
		INoticesSupport {

	/**
	 * Access the device this principal belongs to.
	 * 
	 * @see {@link IDevice}
	 * 
	 * @return The device used by this principal.
	 */
	public IDevice<?> getDevice();

	/**
	 * The id of the principal.
	 * 
	 * The id provides a device wide identification reference and is used in
	 * security operation. Ids must be unique within a device, but are not
	 * required to be unique persistent across device sessions.
	 * 
	 * @return The id of the principal
	 */
	public String getId();

	/**
	 * Answer whether this principal supports an application with
	 * <code>name</code>.
	 * 
	 * @param name
	 *            The applications name
	 * @return <code>true</code> if the principal can produce an application of
	 *         <code>name</code> if requested
	 */
	public boolean supportsApplication(String name)
			throws SecurityApplicationException;

}
