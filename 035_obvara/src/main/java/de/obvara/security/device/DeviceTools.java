/*
 * Turns loosely typed values into devices and device providers: argument maps, provider instances,
 * classes, class names, registry ids and "name@provider" strings. Provider resolution asks the
 * registry from DeviceProviderRegistry first and only then loads and initializes a provider class
 * by reflection. Device resolution then picks a device from that provider by id, or takes its
 * first device when none is named. The id helpers check or rewrite ids against letters, digits,
 * underscore and hyphen.
 */
package de.obvara.security.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of helper methods to access and manage devices.
 * 
 * 
 */
public class DeviceTools {

	/**
	 * Resolves the keystore provider by class name and returns its first device; an empty listing
	 * surfaces as the iterator's NoSuchElementException, not ObjectCreationException.
	 */
	static public IDevice detectDevice(IX509PublicKeyCertificate cert) throws ObjectCreationException {
		IDeviceProvider<?> provider = toDeviceProvider(
				"de.obvara.security.device.keystore.device.KeystoreDeviceProvider");
		return provider.listDevices(null).next();
	}

	/**
	 * A null provider value yields null, while a provider that lists no devices throws.
	 */
	static public IDevice getDefaultDevice(Object value) throws ObjectCreationException {
		IDeviceProvider<IDevice> provider = toDeviceProvider(value);
		if (provider == null) {
			return null;
		}
		Iterator<IDevice> it = provider.listDevices(null);
		if (it.hasNext()) {
			return it.next();
		}
		throw new ObjectCreationException(Format.simple("device provider '{}' has no devices", provider));
	}

	/**
	 * Reads argName plus "Provider" for the provider and argName for the device, e.g.
	 * "signerProvider" and "signer"; with no device entry the provider's first device is used.
	 */
	static public IDevice getDevice(IArgs args, String argName) throws ObjectCreationException {
		Object providerClass = args.get(argName + "Provider");
		Object device = args.get(argName);
		if (device == null) {
			return getDefaultDevice(providerClass);
		} else {
			return toDevice(providerClass, device);
		}
	}

	static public IDevice getDevice(IArgs args, String argName, Object providerClass) throws ObjectCreationException {
		Object device = args.get(argName);
		if (device == null) {
			return getDefaultDevice(providerClass);
		} else {
			return toDevice(providerClass, device);
		}
	}

	static public IDeviceProvider getDeviceProvider(IArgs args, String argName) throws ObjectCreationException {
		Object o = args.get(argName);
		return toDeviceProvider(o);
	}

	/**
	 * A missing argument yields null; any value that is not a principal is rejected.
	 */
	static public IPrincipal getPrincipal(IArgs args, String argName) {
		Object principal = args.get(argName);
		if (principal == null) {
			return null;
		}
		if (principal instanceof IPrincipal) {
			return (IPrincipal) principal;
		}
		throw new IllegalArgumentException("argument '" + argName + "' not a principal");
	}

	/**
	 * An empty id returns null before the provider is checked, so a null provider is only an error
	 * when an id is given. The first device whose id equals id exactly is returned, otherwise
	 * null.
	 */
	static public <T extends IDevice> T lookupDevice(IDeviceProvider<T> provider, final String id) {
		if (StringTools.isEmpty(id)) {
			return null;
		}
		if (provider == null) {
			throw new IllegalArgumentException("'" + id + "' device unknown provider");
		}
		Iterator<T> it = provider.listDevices(new IDeviceFilter() {
			@Override
			public boolean accept(IDevice device) {
				return id.equals(device.getId());
			}
		});
		if (it.hasNext()) {
			return it.next();
		}
		return null;
	}

	/**
	 * Lookup and create the singleton deviceProvider of class DeviceProvider. We
	 * presume to have only one such device provider.
	 * 
	 * @param <T>
	 * @param deviceProviderClass
	 * @return
	 */
	static public <T> T lookupDeviceProvider(Class<T> deviceProviderClass) {
		// When several providers match, the first in registry order wins.
		List<T> tmp = lookupDeviceProviders(deviceProviderClass);
		if (tmp.isEmpty()) {
			return null;
		}
		return tmp.get(0);
	}

	/**
	 * List all device provider of type deviceProviderClass.
	 * 
	 * @param <T>
	 * @param deviceProviderClass
	 * @return
	 */
	static public <T> List<T> lookupDeviceProviders(Class<T> deviceProviderClass) {
		// Matches by runtime type, so subclasses of the requested class are included.
		List<T> result = new ArrayList();
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry.get();
		for (IDeviceProvider<?> provider : deviceProviderRegistry.getDeviceProviders()) {
			if (deviceProviderClass.isInstance(provider)) {
				result.add((T) provider);
			}
		}
		return result;
	}

	/**
	 * Each disallowed character becomes one hyphen, so "my device.1" turns into "my-device-1".
	 */
	public static String sanitizeId(String id) {
		// replace every character that is not allowed in an id
		return id.replaceAll("[^a-zA-Z0-9_-]", "-");
	}

	/**
	 * The provider is resolved before the device value is examined, so an unknown provider throws
	 * even when device is already an IDevice. A string "card1@myProvider" looks up card1 in the
	 * provider resolved from "myProvider", overriding providerClass.
	 */
	static public IDevice toDevice(Object providerClass, Object device) throws ObjectCreationException {
		IDeviceProvider<IDevice> provider = toDeviceProvider(providerClass);
		if (device instanceof IDevice) {
			return (IDevice) device;
		} else if (device == null) {
			return null;
		} else if (device instanceof IArgs) {
			IArgs argSpec = (IArgs) device;
			InstanceSpec<IDevice> spec = InstanceSpec.createFromArgs(IDevice.class, argSpec);
			if ((spec == null) || (spec.getFactory() == null)) {
				return null;
			}
			return spec.createInstance();
		} else if (device instanceof String) {
			String deviceName = (String) device;
			if (StringTools.isEmpty(deviceName)) {
				return null;
			}
			String[] components = deviceName.split("@", 2);
			deviceName = components[0];
			IDeviceProvider<IDevice> deviceProvider = provider;
			if (components.length > 1) {
				deviceProvider = toDeviceProvider(components[1]);
			}
			IDevice device_ = lookupDevice(deviceProvider, deviceName);
			if (device_ == null) {
				throw new ObjectCreationException(Format.simple("device '{}' not found", device));
			}
			return device_;
		} else {
			throw new ObjectCreationException(Format.simple("device '{}' not a device", device));
		}
	}

	/**
	 * Reuses a registered instance of the class if one exists; otherwise creates and initializes a
	 * new one, which this method does not register.
	 */
	static protected <T> T toDeviceProvider(Class<T> deviceProviderClass) throws ObjectCreationException {
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry.get();
		for (IDeviceProvider<?> provider : deviceProviderRegistry.getDeviceProviders()) {
			if (deviceProviderClass.isInstance(provider)) {
				return (T) provider;
			}
		}
		T deviceProvider = ObjectTools.createObject(deviceProviderClass, IDeviceProvider.class);
		ObjectTools.initObject(deviceProvider);
		return deviceProvider;
	}

	@SuppressWarnings("unchecked")
	static public IDeviceProvider toDeviceProvider(Object device) throws ObjectCreationException {
		if (device == null) {
			return null;
		} else if (device instanceof IDeviceProvider) {
			return (IDeviceProvider) device;
		} else if (device instanceof Class) {
			Class deviceClass = (Class) device;
			return (IDeviceProvider) toDeviceProvider(deviceClass);
		} else if (device instanceof String) {
			String deviceClass = (String) device;
			return toDeviceProvider(deviceClass);
		}
		throw new IllegalArgumentException(Format.simple("'{}' not a device provider", device));
	}

	/**
	 * A name is tried as a registry provider id first and only then as a class name.
	 */
	static protected IDeviceProvider toDeviceProvider(String deviceProviderName) throws ObjectCreationException {
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry.get();

		if (StringTools.isEmpty(deviceProviderName)) {
			return null;
		}
		IDeviceProvider<?> provider = deviceProviderRegistry.lookupDeviceProvider(deviceProviderName);
		if (provider == null) {
			try {
				Class<IDeviceProvider> providerClass = ClassTools.createClass(deviceProviderName, IDeviceProvider.class,
						null);
				return toDeviceProvider(providerClass);
			} catch (Exception e) {
				throw new ObjectCreationException(Format.simple("device provider '{}' not found", deviceProviderName));
			}
		} else {
			return provider;
		}
	}

	/**
	 * The pattern needs at least one allowed character, so an empty id is rejected.
	 */
	public static void validateId(String id) {
		if (!id.matches("[a-zA-Z0-9_-]+")) {
			throw new IllegalArgumentException(Format.simple("device id '{}'contains illegal characters", id));
		}
	}

}
