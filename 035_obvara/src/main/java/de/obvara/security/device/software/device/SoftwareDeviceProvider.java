/*
 * Provider with id "software". On init it registers itself in the global DeviceProviderRegistry,
 * then creates one SoftwareDevice from empty args and registers it.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

public class SoftwareDeviceProvider extends
		CommonDeviceProvider<SoftwareDevice> {

	public SoftwareDeviceProvider() {
		super("software");
	}

	@Override
	protected SoftwareDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new SoftwareDevice(this, getId(args));
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			registerDevice(createInstance(Args.create()));
		} catch (ObjectCreationException e) {
			// A failed device creation during startup becomes an unchecked exception, because init
			// declares no checked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
