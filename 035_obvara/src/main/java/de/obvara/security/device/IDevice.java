package de.obvara.security.device;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IApplication;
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
 * A secure device.
 * 
 * 
 */
public interface IDevice extends IIdentifiable, IAttributeSupport, IAccessSupport, INotificationSupport,
		INoticesSupport {

	public static final String APP_AUTHENTICATION = "Authentication"; //$NON-NLS-1$

	public static final String APP_EID = "EID"; //$NON-NLS-1$

	public static final String APP_ENCRYPTION = "Encryption"; //$NON-NLS-1$

	public static final String APP_SIGNATURE = "Signature"; //$NON-NLS-1$

	/**
	 * Attribute key for the device state.
	 */
	static public final Attribute ATTR_STATE = new Attribute("state"); //$NON-NLS-1$

	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	public static final String ARG_ID = "id"; //$NON-NLS-1$

	/**
	 * Create and return a security application for application name.
	 * 
	 * @param appName
	 * @return
	 * @throws ObjectCreationException
	 *           if no application of this applicationType exists for the device.
	 */
	public IApplication createApplication(String appName, IArgs args) throws ObjectCreationException;

	/**
	 * Create and return a security application for application name.
	 * 
	 * @param appClass
	 * @return
	 * @throws ObjectCreationException
	 *           if no application of this applicationType exists for the device.
	 */
	public default <A extends IApplication> A createApplication(Class<A> appClass, IArgs args)
			throws ObjectCreationException {
		// Uses the class's fully qualified name as the application name; the cast throws
		// ClassCastException if the created application is of another type.
		return appClass.cast(createApplication(appClass.getName(), args));
	}

	/**
	 * Generic entry point for device-specific commands; the meaning of command and args depends on
	 * the device.
	 */
	public Object control(String command, IArgs args) throws ApplicationException;

	/**
	 * The device provider that created this device.
	 * 
	 * @return
	 */
	public IDeviceProvider getDeviceProvider();

	/**
	 * The current state of the device.
	 * 
	 * @return
	 */
	@InvocableMethod
	public EnumDeviceState getState();

	/**
	 * List the {@link ICredential}s known by this device.
	 * 
	 * @param filter
	 * @return
	 */
	@InvocableMethod
	public Iterator<ICredential> listCredentials(
			@InvocableArgument(name = "filter", converter = CommonDevice.CredentialFilterConverter.class) ICredentialFilter filter);

	/**
	 * List the {@link IPrincipal}s known by this device.
	 * 
	 * @param filter
	 * @return
	 */
	@InvocableMethod
	public Iterator<IPrincipal> listPrincipals(
			@InvocableArgument(name = "filter", converter = CommonDevice.PrincipalFilterConverter.class) IPrincipalFilter filter);

	/**
	 * Force a refresh of transient device information.
	 */
	public void refresh();

}
