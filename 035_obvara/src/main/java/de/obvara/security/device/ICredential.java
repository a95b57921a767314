package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.InvocableMethod;

/**
 * A credential that can be validated by some device.
 * 
 * 
 */
public interface ICredential extends IAttributeSupport, INotificationSupport, INoticesSupport {

	/**
	 * @return the device
	 */
	public IDevice getDevice();

	/**
	 * An id of the credential. Clients usually do not know about the id and
	 * never need to.
	 * 
	 * @return the id
	 */
	public String getId();

	/**
	 * A "pretty" label for the credential. Label are human readable in an
	 * internationalized way. Please note that you can NOT authenticate solely based
	 * on labels!
	 * 
	 * @return the label
	 */
	@InvocableMethod
	public String getLabel();

	/**
	 * The credential's name. Names must be well known for a default credential.
	 * Names are not localized but should be valid characters for java resource
	 * keys.
	 * 
	 * @return the name
	 */
	@InvocableMethod
	public String getName();

	/**
	 * The {@link ICredential} that can be used to reset this credential. If no such
	 * {@link ICredential} exists, null is returned.
	 */
	public ICredential getResettingCredential();

	/**
	 * @return the count of the remaining retries for verification
	 */
	public int getRetries();

	/**
	 * active charcteristics of a password
	 * 
	 * @return
	 */
	public boolean isActive();

	/**
	 * Check if this credential can be changed using the interface.
	 * 
	 * @return
	 */
	@InvocableMethod
	public boolean isChangeable();

	/**
	 * Check if this credential can be initialized using the interface.
	 * 
	 * @return
	 */
	@InvocableMethod
	public boolean isInitializable();

	/**
	 * @return {@code true} if this credential can be reset
	 */
	@InvocableMethod
	public boolean isResettable();

	/**
	 * @return <code>true</code> if the credential can be used to verify the user's
	 *         identity
	 */
	public boolean isVerifiable();

}
