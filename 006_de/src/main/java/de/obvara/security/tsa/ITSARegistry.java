package de.obvara.security.tsa;

/**
 * A registry of TSAs.
 * <p>
 * Registered TSAs can be listed or searched based on the TSA's ID.
 */
public interface ITSARegistry {

	/**
	 * Return the array of currently registered TSAs.
	 *
	 * @return The currently registered TSAs.
	 */
	public abstract ITSA[] getTSAs();

	/**
	 * Lookup and return the TSA identified by id.
	 *
	 * @param id
	 *            The ID of the TSA to resolve.
	 * @return the TSA identified by the ID id or {@code null}.
	 * @see ITSA#getId()
	 */
	public abstract ITSA lookupTSA(String id);

	/**
	 * Register the TSA with this registry.
	 * <p>
	 * Only one TSA per ID can be registered. ID conflicts result in
	 * overwriting existing TSAs.
	 * 
	 * @param tsa
	 *            The TSA to register.
	 * @see ITSA#getId()
	 */
	public abstract void registerTSA(ITSA tsa);

	/**
	 * Unregister the TSA from this registry, if it is already included.
	 * 
	 * @param tsa
	 *            the TSA to unregister.
	 * @see ITSA#getId()
	 */
	public abstract void unregisterTSA(ITSA tsa);

}
