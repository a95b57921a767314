package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of static tools for the device APIs
 */
public class DeviceTools {

	/**
	 * Factory used by getSecurityApplication when the arguments give neither an instance nor a
	 * factory; it creates the application from a device found in its stored args.
	 */
	static class SecurityApplicationFactory<T extends ISecurityApplication>
			implements IFactory<T> {

		private IArgs args;

		private Class<T> applicationType;

		@SuppressWarnings("unchecked")
		@Override
		public T createInstance(IArgs args) throws ObjectCreationException {
			// A "type" argument can replace the application type set at construction; it is stored
			// on the factory, so it stays for later calls.
			setApplicationType((Class<T>) ArgTools.getClass(args, "type",
					getApplicationType()));
			// The device comes from the args stored with setArgs, while the args passed in here
			// configure the application.
			IDevice<?> device = DeviceTools.getDevice(getArgs(), IDevice.ARG_DEVICE);
			if (device == null) {
				throw new ObjectCreationException("no device");
			}
			// The application is requested by the full class name of its type.
			return (T) device.createApplication(applicationType.getName(),
					args);
		}

		public Class<T> getApplicationType() {
			return applicationType;
		}

		public IArgs getArgs() {
			return args;
		}

		@Override
		public String getId() {
			return "";
		}

		public Class<T> getResultType() {
			return applicationType;
		}

		public void setApplicationType(Class<T> applicationType) {
			this.applicationType = applicationType;
		}

		public void setArgs(IArgs args) {
			this.args = args;
		}

	}

	/**
	 * Get the first device provided by <code>providerRef</code>
	 * 
	 * @param providerRef
	 *            A device provider value
	 * 
	 * @return The first device provided by <code>providerRef</code> or
	 *         <code>null</code> if no device provider can be identified
	 * 
	 * @throws ObjectCreationException
	 *             if there is no device for <code>providerRef</code>
	 * 
	 * @see #getDeviceProvider(IArgs, String)
	 */
	static public IDevice<?> getDefaultDevice(Object providerRef)
			throws ObjectCreationException {
		IDeviceProvider<?> deviceProvider = toDeviceProvider(providerRef);
		if (deviceProvider == null) {
			return null;
		}
		// A null filter lists every device; the first one the provider lists is taken.
		Iterator<?> it = deviceProvider.listDevices(null);
		if (it.hasNext()) {
			return ((IDevice<?>) (it.next()));
		}
		throw new ObjectCreationException(Format.simple(
				"device provider '{}' has no devices", deviceProvider));
	}

	/**
	 * Get a device using conventional provider/device ref scheme at
	 * <code>argName</code>
	 * 
	 * @param args
	 *            The argument collection
	 * @param argName
	 *            The base name used for selecting the argument name
	 * 
	 * @return The device identified by the arguments or <code>null</code> if no
	 *         device can be identified
	 * 
	 * @throws ObjectCreationException
	 */
	static public IDevice<?> getDevice(IArgs args, String argName)
			throws ObjectCreationException {
		// The provider is read from the argument "<argName>Provider", e.g. "deviceProvider" for
		// argName "device".
		return toDevice(args.get(argName + "Provider"), args.get(argName));
	}

	/**
	 * Get a "default" device using the unprovide form of provider/device ref
	 * 
	 * @param args
	 *            The argument collection
	 * @param argName
	 *            The base name used for selecting the argument name
	 * @param defaultProviderRef
	 *            A device provider reference suitable for
	 *            {@link #toDeviceProvider(Object)} to use if no explicit
	 *            provider is referred by argName
	 * @return The device identified by the arguments or <code>null</code> if no
	 *         device can be identified
	 * 
	 * @throws ObjectCreationException
	 */
	static public IDevice<?> getDevice(IArgs args, String argName,
			Object defaultProviderRef) throws ObjectCreationException {
		Object deviceRef = args.get(argName);
		if (deviceRef == null) {
			// When no device is named, the first device of the default provider is used, which
			// throws if that provider has none.
			return getDefaultDevice(defaultProviderRef);
		}
		return toDevice(defaultProviderRef, deviceRef);
	}

	/**
	 * Return a provider identified by the argument value at argName.
	 * 
	 * 1. If the value is an instance of type IDeviceProvider, return this. 2.
	 * If the value is a class, return a provider of this class. 3. If the value
	 * is a string, return the registered provider of this name or else an
	 * initialized instance of the implementation class of this name.
	 * 
	 * @param args
	 *            The argument collection
	 * @param argName
	 *            The base name used for selecting the argument name
	 * 
	 * @return The device provider identified by the arguments or
	 *         <code>null</code> if no provider can be identified
	 * 
	 * @throws ObjectCreationException
	 */
	static public IDeviceProvider<?> getDeviceProvider(IArgs args, String argName)
			throws ObjectCreationException {
		return toDeviceProvider(args.get(argName));
	}

	/**
	 * Get the principal possibly stored in <code>args</code> for
	 * <code>argName</code>
	 * 
	 * @param args
	 *            The arguments collection where the principal is possibly set
	 * @param argName
	 *            The name of the principal argument
	 * @return The principal or <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the argument value is not <code>null</code> or a principal
	 */
	static public IPrincipal getPrincipal(IArgs args, String argName) {
		Object value = args.get(argName);
		if (value == null) {
			return null;
		}
		if (value instanceof IPrincipal) {
			return (IPrincipal) value;
		}
		throw new IllegalArgumentException("argument '" + argName
				+ "' not a principal");
	}

	/**
	 * Get an application by name using a convention scheme
	 * 
	 * @param <T>
	 *            The declared return type of the application
	 * 
	 * @param args
	 *            The argument collection supplying base value
	 * @param argName
	 *            The prefix used to search for supporting arguments
	 * @param applicationType
	 * 
	 * @return The application instance
	 * 
	 * @throws ObjectCreationException
	 */
	static public <T extends ISecurityApplication> T getSecurityApplication(
			IArgs args, String argName, Class<T> applicationType)
			throws ObjectCreationException {
		// A null spec means nothing is configured under argName, and the result is null.
		InstanceSpec<T, IArgs> applicationSpec = InstanceSpec.get(args, argName,
				applicationType, null);
		if (applicationSpec == null) {
			return null;
		}
		// Without an explicit instance or factory, a device-backed factory is installed, reading
		// its device from the nested args under argName.
		if (applicationSpec.isInstanceUndefined()
				&& applicationSpec.getFactory() == null) {
			SecurityApplicationFactory<T> factory = new SecurityApplicationFactory<T>();
			factory.setApplicationType(applicationType);
			factory.setArgs(ArgTools.getArgs(args, argName, null));
			applicationSpec = InstanceSpec.createFromFactory(applicationType,
					factory, applicationSpec.getArgs());
		}
		return applicationSpec.createInstance();
	}

	/**
	 * Retrieve the device identified by id from provider<br/>
	 * <br/>
	 * 
	 * @param <T>
	 *            The device type
	 * @param provider
	 *            The provider identified for lookup
	 * @param id
	 *            The id identifying the device
	 * 
	 * @return The device or <code>null</code> if not found
	 * 
	 * @throws IllegalArgumentException
	 *             If id is given but provider is <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	static public <T extends IDevice> T lookupDevice(
			IDeviceProvider<T> provider, final String id) {
		// An empty or null id returns null before the provider is checked, so a null provider is
		// allowed in that case.
		if (StringTools.isEmpty(id)) {
			return null;
		}
		if (provider == null) {
			throw new IllegalArgumentException("'" + id
					+ "' device unknown provider");
		}
		Iterator<T> it = provider.listDevices(new IDeviceFilter<T>() {
			@Override
			public boolean accept(T device) {
				return id.equals(device.getId());
			}
		});
		if (it.hasNext()) {
			return it.next();
		}
		return null;
	}

	/**
	 * Search a readily configured instance of class <tt>type</tt>
	 * 
	 * @param <T>
	 *            The device type
	 * 
	 * @param type
	 *            The required type of the provider
	 * 
	 * @return A suitable {@link IDeviceProvider} supporting <tt>type</tt> or
	 *         <code>null</code> if no instance can be found
	 */
	static public <T> T lookupDeviceProvider(Class<T> type) {
		List<T> result = lookupDeviceProviders(type);
		if (result.isEmpty()) {
			return null;
		}
		return result.get(0);
	}

	/**
	 * Search readily configured instances of class <tt>type</tt>
	 * 
	 * @param <T>
	 *            The device type
	 * 
	 * @param type
	 *            The required type of the providers
	 * 
	 * @return A (possibly empty) list of providers matching <tt>type</tt>
	 */
	static public <T> List<T> lookupDeviceProviders(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (IDeviceProvider<?> deviceProvider : DeviceProviderRegistry.get()
				.getDeviceProviders()) {
			if (type.isInstance(deviceProvider)) {
				list.add(type.cast(deviceProvider));
			}
		}
		return list;
	}

	/**
	 * Return a device specified by <code>deviceRef</code> beeing accomodated by
	 * the device provider identified by <code>providerRef</code>.
	 * 
	 * 1. If ref is a class instance of type IDevice, return this. 2. If ref is
	 * a string "deviceId@provider": return the device identified by Id provided
	 * by the device provider identified by provider 3. If ref is a string
	 * "deviceId": return the device identified by Id provided by the device
	 * provider identified by <code>providerRef</code>
	 * 
	 * @param providerRef
	 *            A device provider reference
	 * @param deviceRef
	 *            A device reference
	 * 
	 * @return The device identified by the params or null
	 * 
	 * @throws ObjectCreationException
	 */
	static public IDevice<?> toDevice(Object providerRef, Object deviceRef)
			throws ObjectCreationException {
		// The provider is resolved before anything else, so a bad providerRef throws even when
		// deviceRef is already a device or null.
		IDeviceProvider<?> deviceProvider = toDeviceProvider(providerRef);
		if (deviceRef instanceof IDevice) {
			return (IDevice<?>) deviceRef;
		}
		if (deviceRef == null) {
			return null;
		}
		if (deviceRef instanceof IArgs) {
			IArgs args = (IArgs) deviceRef;
			@SuppressWarnings("unchecked")
			InstanceSpec<IDevice, IArgs> spec = InstanceSpec.createFromArgs(
					IDevice.class, args);
			// Args that name no factory yield null rather than an exception.
			if (spec == null || spec.getFactory() == null) {
				return null;
			}
			return spec.createInstance();
		}
		if (deviceRef instanceof String) {
			String ref = (String) deviceRef;
			if (StringTools.isEmpty(ref)) {
				return null;
			}
			// The split is at the first '@' only: "card@prov@x" gives device "card" and provider
			// "prov@x".
			String[] refArray = ref.split("@", 2);
			String deviceId = refArray[0];
			IDeviceProvider<?> dp = deviceProvider;
			// A provider named after '@' replaces providerRef; with no '@' and no providerRef,
			// lookupDevice throws IllegalArgumentException.
			if (refArray.length > 1) {
				dp = toDeviceProvider(refArray[1]);
			}
			IDevice<?> device = lookupDevice(dp, deviceId);
			if (device == null) {
				throw new ObjectCreationException(Format.simple(
						"device '{}' not found", deviceRef));
			}
			return device;
		}
		throw new ObjectCreationException(Format.simple(
				"device '{}' not a device", deviceRef));
	}

	/**
	 * Return the device provider instance for the class <code>type</code>.
	 * 
	 * 1. if there is a readily configured instance of the class, return this
	 * 2. else create a new instance of the class, initialize and return it.
	 * 
	 * 
	 * @param <T>
	 *            The return type
	 * @param type
	 *            A class that shall be used to access the device provider
	 * 
	 * @return The suitable device provider as specified above
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("unchecked")
	static protected <T> T toDeviceProvider(Class<T> type)
			throws ObjectCreationException {
		// A registered provider of the class is preferred, so a new instance is only created if
		// none is registered.
		for (IDeviceProvider<?> deviceProvider : DeviceProviderRegistry.get()
				.getDeviceProviders()) {
			if (type.isInstance(deviceProvider)) {
				return (T) deviceProvider;
			}
		}
		T objectCreate = (T) ObjectTools.createObject(type,
				IDeviceProvider.class);
		ObjectTools.initObject(objectCreate);
		return objectCreate;
	}

	static public IDeviceProvider<?> toDeviceProvider(Object base)
			throws ObjectCreationException {
		if (base == null) {
			return null;
		}
		if (base instanceof IDeviceProvider) {
			return (IDeviceProvider<?>) base;
		}
		if (base instanceof Class) {
			return (IDeviceProvider<?>) toDeviceProvider((Class<?>) base);
		}
		if (base instanceof String) {
			return toDeviceProvider((String) base);
		}
		// Unsupported reference types throw IllegalArgumentException, not ObjectCreationException.
		throw new IllegalArgumentException("'" + base
				+ "' not a device provider");
	}

	/**
	 * Return the device provider instance represeneted by <code>base</code>.
	 * 
	 * base can be: 1. the name of a registered provider, 2. a string having an
	 * implementation class, e.g. "sun.security.pkcs11.SunPKCS11"
	 * 
	 * @param base
	 *            a string representing a provider name or implementation class
	 * @return a provider instance
	 * @throws ObjectCreationException
	 */
	static protected IDeviceProvider<?> toDeviceProvider(String base)
			throws ObjectCreationException {
		IDeviceProviderRegistry registry = DeviceProviderRegistry.get();
		if (StringTools.isEmpty(base)) {
			return null;
		}
		// Registry names are checked before class names, so a registered name hides a class of the
		// same name.
		IDeviceProvider<?> deviceProvider = registry.lookupDeviceProvider(base);
		if (deviceProvider == null) {
			try {
				Class<?> clazz = ClassTools
						.createClass(base, IDeviceProvider.class, null);
				return (IDeviceProvider<?>) toDeviceProvider(clazz);
			} catch (Exception e) {
				throw new ObjectCreationException(Format.simple(
						"device provider '{}' not found", base));
			}
		}
		return deviceProvider;
	}

}
