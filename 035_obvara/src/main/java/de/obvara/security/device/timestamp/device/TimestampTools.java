/*
 * Static helpers for finding timestamp devices. getDeviceProviders keeps only the registered
 * providers that offer an ITimestampCreator application. getDevices gathers every device of those
 * providers, and lookupDevice searches that list by id. createTimestampCreator resolves a context
 * to a device through the virtual timestamp provider and asks that device for a timestamp creator
 * application.
 */
package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimestampTools {

	public static ITimestampCreator createTimestampCreator(Object context)
			throws ObjectCreationException {
		IDevice device = createTimestampDevice(context);
		if (device == null) {
			// When no device matches the context, the method returns null instead of throwing.
			return null;
		}
		return (ITimestampCreator) device.createApplication(ITimestampCreator.class
				.getName(), Args.create());
	}

	public static IDevice createTimestampDevice(Object context)
			throws ObjectCreationException {
		return DeviceTools.toDevice(VirtualTimestampDeviceProvider.class, context);
	}

	/**
	 * The device providers that support creating timestamps.
	 */
	public static List<IDeviceProvider<?>> getDeviceProviders() {
		List<IDeviceProvider<?>> result = new ArrayList<IDeviceProvider<?>>();
		List<IDeviceProvider<?>> providers = DeviceProviderRegistry.get()
				.getDeviceProviders();
		for (IDeviceProvider provider : providers) {
			List<IApplicationDescriptor<?>> descriptors = provider
					.getApplicationDescriptors();
			for (IApplicationDescriptor descriptor : descriptors) {
				// This is an exact class comparison, so a descriptor whose type is only a subtype
				// of ITimestampCreator does not count.
				if (descriptor.getType() == ITimestampCreator.class) {
					result.add(provider);
					// The break ensures a provider with several matching descriptors is added only
					// once.
					break;
				}
			}
		}
		return result;
	}

	public static List<IDevice> getDevices() {
		List<IDevice> result = new ArrayList<IDevice>();
		List<IDeviceProvider<?>> providers = getDeviceProviders();
		for (IDeviceProvider provider : providers) {
			Iterator<IDevice> devices = provider.listDevices(null);
			ListTools.addAll(result, devices);
		}
		return result;
	}

	public static IDevice lookupDevice(String id) {
		if (id == null) {
			return null;
		}
		// Devices are gathered anew on each call and searched in order; the first device whose id
		// equals the given one is returned.
		List<IDevice> devices = getDevices();
		for (IDevice device : devices) {
			if (id.equals(device.getId())) {
				return device;
			}
		}
		return null;
	}

}
