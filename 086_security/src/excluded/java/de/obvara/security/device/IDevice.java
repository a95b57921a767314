package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * An accessor class for managing a certain device.
 * 
 * Within tools4.smx security api, a device is a container for applications
 * supporting the implementation of security functions. Every device instance is
 * backed by a provider, a factory for such devices. A device is characterized
 * by a device state and container for {@link IPrincipal} instances.
 * 
 * A device is created and initialized by the provider and retrieved by a lookup
 * for an explicitly specified device id.
 * 
 * @see IDeviceProvider
 * @see DeviceTools#lookupDeviceProviders(Class)
 * @see DeviceTools#toDevice(Object, Object)
 */
public interface IDevice<P extends IDeviceProvider<?>> extends IIdentifiable,
		IAttributeSupport, IAccessSupport, INotificationSupport,
		INoticesSupport {

	/**
	 * The essential device attributes commonly used.
	 */
	public final static String ARG_ID = "id";

	/**
	 * Application names for createApplication and IPrincipal.supportsApplication.
	 */
	public final static String APP_EID = "EID";

	public final static String APP_AUTHENTICATION = "Authentication";

	public final static String APP_ENCRYPTION = "Encryption";

	public final static String APP_SIGNATURE = "Signature";

	/**
	 * Key under which the instrance of this {@link IDevice} is stored in
	 * {@link IArgs} instances.
	 */
	public final static String ARG_DEVICE = "device";

	/**
	 * The (self updated) state of the device.
	 * 
	 * @see IDevice#getState()
	 * @see EnumDeviceState
	 */
	public static Attribute ATTR_STATE = new Attribute("state");

	/**
	 * Prefered separator between options in a device reference string or url.
	 */
	public final static String SEPARATOR = "/";

	/**
	 * Return a configured application of name
	 * 
	 * @param appName
	 *            The name of the required application
	 * @param args
	 *            A collection of arguments configuring the new instance
	 * 
	 * @return If the device can produce an application of the name
	 *         <code>appName</code>
	 */
	public ISecurityApplication createApplication(String appName, IArgs args)
			throws ObjectCreationException;

	/**
	 * Access the provider of this device.
	 * 
	 * @return The provider of this device.
	 */
	public P getDeviceProvider();

	/**
	 * Return the device state.
	 * 
	 * @see EnumDeviceState
	 * @see IDevice#ATTR_STATE
	 * 
	 * @return The current device state.
	 */
	@InvocableMethod
	public EnumDeviceState getState();

	/**
	 * Return a list of credentials available for this device.
	 * 
	 * @param filter
	 *            The filter the credentials have to match
	 * 
	 * @return A list of credentials
	 */
	@InvocableMethod
	public Iterator<ICredential> listCredentials(
			@InvocableArgument(name = "filter", converter = CommonDevice.CredentialFilterConverter.class) ICredentialFilter filter);

	/**
	 * Return a list of principals available for this device.
	 * 
	 * @param filter
	 *            The filter the principals have to match
	 * 
	 * @return A list of principals
	 */
	@InvocableMethod
	public Iterator<IPrincipal> listPrincipals(
			@InvocableArgument(name = "filter", converter = CommonDevice.PrincipalFilterConverter.class) IPrincipalFilter filter);

	/**
	 * Refresh the device status.
	 * 
	 * @see {@link #ATTR_STATE}
	 */
	public void refresh();
}
