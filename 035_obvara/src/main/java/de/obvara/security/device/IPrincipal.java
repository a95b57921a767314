package de.obvara.security.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A principal played by a user.
 * 
 * 
 */
public interface IPrincipal extends IAttributeSupport, INotificationSupport, INoticesSupport {

	/**
	 * @return the device
	 */
	public IDevice getDevice();

	/**
	 * An id of the principal. Users may have a short numeric id or something like
	 * UUIDs.
	 * 
	 * @return the id
	 */
	public String getId();

	/**
	 * Tells whether this principal can be used with the named application; the check may throw
	 * instead of returning false.
	 */
	public boolean supportsApplication(String appName) throws SecurityApplicationException;

}
