/*
 * A provider of GenericSessionDevice with id "session" by default. Each created device is tracked
 * for disposal. Initialisation registers the provider and creates a device named "default" at
 * once.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.annotation.PostConstruct;

public class GenericSessionDeviceProvider extends
		CommonSessionDeviceProvider<GenericSessionDevice> {

	public GenericSessionDeviceProvider() {
		this("session"); //$NON-NLS-1$
	}

	public GenericSessionDeviceProvider(String id) {
		super(id);
	}

	@Override
	protected GenericSessionDevice basicCreateInstance(IArgs args) {
		GenericSessionDevice device = new GenericSessionDevice(this, getId(args));
		// Recorded so that the inherited dispose releases the device.
		created.add(device);
		return device;
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			// The default device is created at start-up; if that fails, the failure becomes an
			// IllegalStateException and init fails.
			createInstance(Args.createNamed(ARG_ID, "default")); //$NON-NLS-1$
		} catch (ObjectCreationException e) {
			throw new IllegalStateException(e);
		}
	}
	
	

}
