package de.obvara.tools.component;

/**
 * An object that counts the references to it; it is released when the last reference is
 * released.
 */
public interface IReferenceCounter {

	/**
	 * Add a reference.
	 * 
	 * @return the reference (to be passed to {@link #release(Object)})
	 */
	public Object acquire();

	/**
	 * The number of references.
	 */
	public int getReferenceCount();

	/**
	 * Remove a reference.
	 */
	public void release(Object reference);

}
