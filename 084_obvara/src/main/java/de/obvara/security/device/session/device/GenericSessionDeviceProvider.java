package de.obvara.security.device.session.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.annotation.PostConstruct;

public class GenericSessionDeviceProvider extends
		CommonSessionDeviceProvider<GenericSessionDevice, GenericSessionDeviceProvider.GenericSessionDeviceParams> {

	public GenericSessionDeviceProvider() {
		this("session"); //$NON-NLS-1$
	}

	public GenericSessionDeviceProvider(String id) {
		super(id);
	}

	@Override
	protected GenericSessionDevice basicCreateDevice(GenericSessionDeviceParams params) {
		GenericSessionDevice device = new GenericSessionDevice(this, params.getId());
		// Tracked so that dispose() on the provider disposes the device.
		created.add(device);
		return device;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// Registers itself first, then creates and registers a single device with id "default".
		DeviceProviderRegistry.get().registerDeviceProvider(this);
        GenericSessionDeviceParams params = new GenericSessionDeviceParams("default");
        registerDevice((GenericSessionDevice) createDevice(params));
	}

    protected class GenericSessionDeviceParams extends CommonDeviceProvider.DeviceParams {
    
        public GenericSessionDeviceParams(String id) {
            super(GenericSessionDeviceProvider.this, id);
        }
    }
	
	

}
