/*
 * Listener whose every callback does nothing. GenericPool installs it by default, so its hooks can
 * call getPoolListener() without null checks. authenticate never throws, so it accepts every
 * entry.
 */
package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.preferences.IPreferences;

public class NullPoolListener<T extends ISecurityApplication> implements IPoolListener<T> {

	/**
	 * Returning normally lets GenericPool.authenticate log success and addApplication go on to add
	 * the entry.
	 */
	@Override
  public void authenticate(GenericPool<T> pool, PoolEntry<T> result) throws AcceptException,
			SecurityApplicationException {
		// do nothing
	}

	@Override
  public void onStartAfter(GenericPool<T> pool) {
		// do nothing
	}

	@Override
  public void onStartBefore(GenericPool<T> pool) {
		// do nothing
	}

	@Override
  public void onStopAfter(GenericPool<T> pool) {
		// do nothing
	}

	@Override
  public void onStopBefore(GenericPool<T> pool) {
		// do nothing
	}

	@Override
  public void preferencesRestore(IPreferences prefs) {
		// do nothing
	}

	@Override
  public void preferencesStore(IPreferences prefs) {
		// do nothing
	}

	@Override
  public void retry(GenericPool<T> genericPool, PoolEntry<T> entry) {
		// do nothing
	}
}
