/*
 * Exposes every provider in DeviceProviderRegistry as a named child health contributor, keyed by
 * the provider id. Both lookup by name and iteration read the registry at call time and wrap each
 * provider in a fresh DeviceProviderHealthIndicator. Providers registered later therefore appear
 * without a restart, and no indicator is cached between requests.
 */
package de.obvara.cloudsuite.gears.core.manage.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;

import java.util.Iterator;

import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;

/**
 * The root composite for all devices in the current
 * {@link DeviceProviderRegistry}.
 *
 */
public class DeviceHealthContributor implements CompositeHealthContributor {

	protected HealthContributor adapt(IDeviceProvider<?> value) {
		return new DeviceProviderHealthIndicator(value);
	}

	@Override
	public HealthContributor getContributor(String name) {
		// Linear scan by id; returning null when no id matches is the contract's signal that no
		// such contributor exists.
		for (IDeviceProvider<?> deviceProvider : DeviceProviderRegistry.get().getDeviceProviders()) {
			if (deviceProvider.getId().equals(name)) {
				return adapt(deviceProvider);
			}
		}
		return null;
	}

	@Override
	public Iterator<NamedContributor<HealthContributor>> iterator() {
		final Iterator<IDeviceProvider<?>> iterator = DeviceProviderRegistry.get().getDeviceProviders().iterator();
		return new Iterator<>() {

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public NamedContributor<HealthContributor> next() {
				final IDeviceProvider<?> entry = iterator.next();
				return NamedContributor.of(entry.getId(), adapt(entry));
			}
		};
	}

}
