package de.obvara.tools.locking;

/**
 * An object (usually a locator) that offers a lock on the resource it stands
 * for.
 */
public interface ILockSupport {

	/**
	 * The lock for the resource.
	 * 
	 * @return the lock
	 */
	public ILock getLock();
}
