package de.obvara.security.device.pool.device;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.event.INotificationSupport;

// The set of pools known to the application, for installers and the pool console.
/**
 * A registry of {@link CommonPool} instances, looked up by their id.
 * <p>
 * Listeners get an {@link de.obvara.tools.event.AttributeChangedEvent} whenever a pool is
 * registered or unregistered.
 */
public interface IPoolRegistry extends INotificationSupport {

	/**
	 * The registered pools, in the order of registration.
	 *
	 * @return A new array, never <code>null</code>.
	 */
	public CommonPool[] getPools();

	/**
	 * The registered pool with the given id.
	 *
	 * @param id
	 *            The pool id.
	 * @return The pool or <code>null</code> if no pool has this id.
	 */
	public CommonPool lookupPool(String id);

	/**
	 * Add a pool to the registry.
	 *
	 * @param pool
	 *            The new pool.
	 */
	public void registerPool(CommonPool pool);

	/**
	 * Remove a pool from the registry; <code>null</code> or an unknown pool is ignored.
	 *
	 * @param pool
	 *            The pool to remove.
	 */
	public void unregisterPool(CommonPool pool);

}
