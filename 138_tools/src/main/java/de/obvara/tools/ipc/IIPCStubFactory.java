package de.obvara.tools.ipc;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the local stub for an object of the other side.
 * 
 * @param <T>
 *            the stub type
 */
public interface IIPCStubFactory<T> {

	/**
	 * Create the stub for the object known by <code>handle</code>.
	 */
	public T createObject(IPCHandle handle) throws ObjectCreationException;
}
