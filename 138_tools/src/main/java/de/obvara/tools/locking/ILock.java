package de.obvara.tools.locking;

/**
 * A lock on a resource, held by owners at a {@link ILockLevel}.
 */
public interface ILock {

	/**
	 * Acquire the lock for <code>owner</code> at <code>level</code>.
	 * 
	 * @throws LockException
	 *             if the lock can not be acquired
	 */
	public void acquire(Object owner, ILockLevel level) throws LockException;

	/**
	 * Release the lock held by <code>owner</code>.
	 */
	public void release(Object owner);
}
