package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of tools to help to find and create
 * {@link ITimestampCreator} instances
 * 
 */
public class TimestampTools {

	/**
	 * Try to create a {@link ITimestampCreator} instance from a generic
	 * arg. If arg is {@code null} return {@code null}.
	 * <p>
	 * If arg is an instance of {@link IArgs} create the spec as described by
	 * the args, else try to convert the arg to a string ID using a
	 * {@link ConverterRegistry#convert(Object, Class)} and use
	 * {@link #lookupDevice(String)}.
	 * 
	 * @param arg
	 * 
	 * @return A {@link ITimestampCreator} instance
	 * 
	 * @throws ObjectCreationException
	 */
	public static ITimestampCreator createTimestampCreator(Object arg) throws ObjectCreationException {
		// A null device is passed on as a null creator rather than an error.
		IDevice device = createTimestampDevice(arg);
		if (device == null) {
			return null;
		} else {
			// The created application is cast without a check, so the device must provide an
			// ITimestampCreator for that name.
			return (ITimestampCreator) device.createApplication(ITimestampCreator.class.getName(), Args.create());
		}
	}

	/**
	 * Try to create a {@link IDevice} instance from a generic
	 * arg. If arg is {@code null} return {@code null}.
	 * <p>
	 * If arg is an instance of {@link IArgs} create the spec as described by
	 * the args, else try to convert the arg to a string ID using a
	 * {@link ConverterRegistry#convert(Object, Class)} and use
	 * {@link #lookupDevice(String)}.
	 * 
	 * @param arg
	 * 
	 * @return A {@link IDevice} instance
	 * 
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("rawtypes")
	public static IDevice createTimestampDevice(Object arg) throws ObjectCreationException {
		if (arg == null) {
			return null;
		}
		// A device passed in is returned as is, without checking that it supports timestamps.
		if (arg instanceof IDevice) {
			return (IDevice) arg;
		}
		if (arg instanceof IArgs) {
			return (IDevice) InstanceSpec.createFromArgs(IDevice.class, (IArgs) arg)
					.createInstance();
		}
		try {
			// Any other object is reduced to an ID; a failed conversion becomes an
			// ObjectCreationException, while an unknown ID yields null.
			String deviceId = (String) ConverterRegistry.get().convert(arg, String.class);
			return lookupDevice(deviceId);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Get a list of all known {@link IDeviceProvider}s providing
	 * {@link ITimestampCreator} applications.
	 * 
	 * @return A list of all known {@link IDeviceProvider}s
	 */
	@SuppressWarnings("rawtypes")
	public static List<IDeviceProvider<?>> getDeviceProviders() {
		List<IDeviceProvider<?>> result = new ArrayList<IDeviceProvider<?>>();
		// A provider is added at most once, on the first descriptor whose type is exactly
		// ITimestampCreator, hence the break.
		for (IDeviceProvider<?> deviceProvider : DeviceProviderRegistry.get().getDeviceProviders()) {
			Iterator<?> iterator = deviceProvider
					.listSecurityApplicationDescriptors();
			while (iterator.hasNext()) {
				ISecurityApplicationDescriptor descriptor = (ISecurityApplicationDescriptor) iterator
						.next();
				// Identity comparison on the class: a descriptor naming a subtype does not
				// qualify.
				if (descriptor.getType() == ITimestampCreator.class) {
					result.add(deviceProvider);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Get a list of all devices that can be used to create timestamps.
	 * 
	 * @return A list of all devices that can be used to create timestamps.
	 */
	public static List<IDevice> getDevices() {
		List<IDevice> result = new ArrayList<IDevice>();
		for (IDeviceProvider<?> deviceProvider : getDeviceProviders()) {
			// Every device of each qualifying provider is listed, with no filtering per device.
			ListTools.addAll(result, deviceProvider.listDevices(null));
		}
		return result;
	}

	/**
	 * Get the registered device instance denoted by the unique deviceId. If
	 * deviceId is {@code null} return {@code null}.
	 * 
	 * @param deviceId
	 *            The unique device ID identifying the device
	 * 
	 * @return The registered device denoted by the deviceId or {@code null} if
	 *         not found
	 */
	public static IDevice<?> lookupDevice(String deviceId) {
		if (deviceId == null) {
			return null;
		}
		// A linear scan that rebuilds the full device list on every call; the first device with an
		// equal ID wins if IDs repeat.
		for (IDevice<?> device : getDevices()) {
			if (deviceId.equals(device.getId())) {
				return device;
			}
		}
		return null;
	}

}
