package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.preferences.IPreferences;

public interface IPoolListener<T extends ISecurityApplication> {

	/**
	 * Callback method used to authenticate a security application - present real
	 * authentication data (f.ex. pins), etc. - Called whenever an entry is to be
	 * added to the pool.
	 * <p>
	 * Throw AcceptException to prevent the entry from being accepted into the
	 * pool.
	 * 
	 * @param pool
	 * @param entry
	 * @throws AcceptException
	 * @throws SecurityApplicationException
	 */
	public void authenticate(GenericPool<T> pool, PoolEntry<T> entry) throws AcceptException,
			SecurityApplicationException;

	/**
	 * Called after the pool has started and been counted as active.
	 */
	public void onStartAfter(GenericPool<T> pool);

	public void onStartBefore(GenericPool<T> pool);

	public void onStopAfter(GenericPool<T> pool);

	/**
	 * Called before the common stop steps run.
	 */
	public void onStopBefore(GenericPool<T> pool);

	public void preferencesRestore(IPreferences prefPool);

	public void preferencesStore(IPreferences prefPool);

	/**
	 * Wird aufgerufen, wenn ein entry mit Wiederholungswunsch aus dem Pool
	 * entfernt wurde.
	 * 
	 * @param genericPool
	 * @param entry
	 */
	public void retry(GenericPool<T> genericPool, PoolEntry<T> entry);

	/**
	 * Called when the pool is rescanned ({@link GenericPool#refresh()}); offers the resources behind
	 * the pool again. None by default.
	 */
	public default void refresh() {
	}
}
