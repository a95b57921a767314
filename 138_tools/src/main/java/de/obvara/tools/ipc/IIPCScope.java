package de.obvara.tools.ipc;

/**
 * The objects known across a process boundary: the local objects exported to
 * the other side and the stubs standing for objects of the other side.
 */
public interface IIPCScope {

	/**
	 * Export <code>object</code>; the same object always gets the same
	 * handle.
	 * 
	 * @return the handle for the other side
	 */
	public IPCHandle exportObject(Object object);

	/**
	 * Register <code>stub</code> as the local stand in for the object of the
	 * other side known by <code>handle</code>.
	 */
	public void importObject(IPCHandle handle, Object stub);

	/**
	 * The handle of an exported object or of an imported stub.
	 * 
	 * @return the handle or <code>null</code>
	 */
	public IPCHandle lookupHandle(Object object);

	/**
	 * The exported object or imported stub known by <code>handle</code>.
	 * 
	 * @return the object or <code>null</code>
	 */
	public Object lookupObject(IPCHandle handle);
}
