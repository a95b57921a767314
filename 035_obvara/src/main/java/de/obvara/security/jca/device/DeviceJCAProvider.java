/*
 * Supplies device-backed signing to JCA by building services on request. A Signature service for
 * any algorithm name creates its SPI through DeviceSignerSignatureSpi.create. A KeyStore service
 * over the device exists only when a device was given. ensureRegistered adds a device-less
 * instance to the installed providers unless an instance of this class is already among them.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Optional;

/**
 * A {@link Provider} based on a {@link IDevice}.
 * 
 */
public class DeviceJCAProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private IDevice device;

	public static void ensureRegistered() {
		Optional<Provider> registered = Arrays
				.stream(Security.getProviders())
				.filter(DeviceJCAProvider.class::isInstance).findAny();
		if (!registered.isPresent()) {
			Security.addProvider(new DeviceJCAProvider());
		}
	}

	public DeviceJCAProvider() {
		this(null, "device");
	}

	/**
	 * The instance is built with an existing {@link IDevice}
	 * 
	 * @param device
	 */
	public DeviceJCAProvider(IDevice device) {
		this(device, "device");
	}

	/**
	 * The instance is built with an existing {@link IDevice}
	 * 
	 * @param device
	 * 
	 */
	public DeviceJCAProvider(IDevice device, String name) {
		super(name, 1.0, "");
		this.device = device;
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		// Without a device, KeyStore requests fall back to the ordinary registered services.
		if (device != null && KEYSTORE.equals(type)) {
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new DeviceKeyStoreSpi(device);
				}
			};
		} else if (SIGNATURE.equals(type)) {
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					// The requested algorithm name is passed on as given.
					return DeviceSignerSignatureSpi.create(algorithm);
				}
			};
		}
		return super.getService(type, algorithm);
	}
}
