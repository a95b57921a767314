package de.obvara.tools.ipc;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Helpers for the client side of IPC.
 */
public class IPCTools {

	/**
	 * The local object for <code>value</code>: for an {@link IPCHandle} the
	 * stub already known in the current scope, else a new stub from
	 * <code>factory</code>, which is registered in the scope; any other value
	 * as it is.
	 */
	public static Object createObject(Object value, IIPCStubFactory<?> factory)
			throws ObjectCreationException {
		if (!(value instanceof IPCHandle)) {
			return value;
		}
		IPCHandle handle = (IPCHandle) value;
		// get() creates a scope if the thread has none. The new stub is registered there, so the
		// same handle later returns the same stub.
		IIPCScope scope = IPCScope.get();
		Object result = scope.lookupObject(handle);
		if (result == null) {
			result = factory.createObject(handle);
			scope.importObject(handle, result);
		}
		return result;
	}

	private IPCTools() {
		super();
	}
}
