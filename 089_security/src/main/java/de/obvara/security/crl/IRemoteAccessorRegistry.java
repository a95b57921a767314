package de.obvara.security.crl;

import de.obvara.security.crl.common.DefaultRemoteAccessorRegistry;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * The registry of {@link IRemoteAccessor} instances by access type.
 */
@ServiceImplementation(DefaultRemoteAccessorRegistry.class)
public interface IRemoteAccessorRegistry {

	/**
	 * @return The accessor for the type of the access info, or null.
	 */
	public IRemoteAccessor lookupAccessor(IRemoteAccessInfo accessInfo);

	/**
	 * Register the accessor for a type, replacing an earlier one.
	 */
	public void registerAccessor(String type, IRemoteAccessor accessor);

}
