package de.obvara.security.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.InvocableMethod;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * An abstract interface of a device provider. Clients will use a device
 * provider to provide access to devices.
 * </p>
 * <p>
 * A device is uniquely identified by a (providerid,deviceid) based id (the
 * fullId).
 * </p>
 * 
 * 
 * @param <T>
 */
public interface IDeviceProvider<T extends IDevice> extends IAttributeSupport, INotificationSupport, INoticesSupport {

	/**
	 * @return Return the application descriptors to find the security applications
	 *         that work with the devices managed by this device provider.
	 */
	public List<IApplicationDescriptor> getApplicationDescriptors();

	/**
	 * The devices' provider id. This must be idempotent method throughout the
	 * object's lifetime.
	 * 
	 * @return a provider id unique throughout the current application process.
	 */
	public String getId();

	/**
	 * List the devices managed by this provider.
	 * 
	 * @return an iterator to the devices provided by this provider
	 */
	@InvocableMethod
	public Iterator<T> listDevices(IDeviceFilter deviceFilter);

}
