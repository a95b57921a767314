package de.obvara.security.device;

import de.obvara.security.device.common.CompositeDeviceProvider;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.servicelocator.IServiceResolver;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * The central point to acquire {@link IDeviceProvider}s. There must be only one
 * registry holding all the known deviceproviders for the current security
 * process.
 * 
 * 
 */
@ServiceImplementation(defaultResolver = IDeviceProviderRegistry.DefaultResolver.class)
public interface IDeviceProviderRegistry extends INotificationSupport {

	/**
	 * Used when no registry has been registered with the service locator; a
	 * CompositeDeviceProvider serves as the registry, so it is itself a provider over all
	 * registered providers.
	 */
	public static class DefaultResolver implements IServiceResolver<IDeviceProviderRegistry> {
		@SuppressWarnings("rawtypes")
		@Override
		public IDeviceProviderRegistry apply(Class<IDeviceProviderRegistry> key) {
			return new CompositeDeviceProvider("deviceProviderRegistry");
		}
	}

	/**
	 * Clear the registry.
	 */
	public void clear();

	/**
	 * List all known deviceproviders for this registry.
	 * 
	 * @return a list of known deviceproviders.
	 */
	public List<IDeviceProvider<?>> getDeviceProviders();

	/**
	 * Looks up by provider id; DeviceTools treats a null result as a cue to try the name as a
	 * class name.
	 */
	public IDeviceProvider lookupDeviceProvider(String providerId);

	/**
	 * Registered providers are the ones DeviceTools finds before creating a new instance.
	 */
	public void registerDeviceProvider(IDeviceProvider deviceProvider);

	/**
	 * Unregister the deviceprovider from the registry.
	 * 
	 * @param deviceProvider
	 */
	public void unregisterDeviceProvider(IDeviceProvider deviceProvider);

}
