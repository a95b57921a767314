package de.obvara.tools.ipc;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The standard {@link IIPCScope}. The scope of the current thread is set by
 * the communication layer (for example per session) with
 * {@link #set(IIPCScope)}.
 */
public class IPCScope implements IIPCScope {

	/**
	 * Each thread keeps its scope until set(null) is called, so a pooled thread carries the scope
	 * over to its next task unless the communication layer resets it.
	 */
	private static final ThreadLocal<IIPCScope> CURRENT = new ThreadLocal<>();

	/**
	 * The scope of the current thread; a new one is created if there is none.
	 */
	public static IIPCScope get() {
		// The scope is created lazily on first use and stays bound to the thread.
		IIPCScope result = CURRENT.get();
		if (result == null) {
			result = new IPCScope();
			CURRENT.set(result);
		}
		return result;
	}

	/**
	 * The scope of the current thread.
	 * 
	 * @return the scope or <code>null</code>
	 */
	public static IIPCScope lookup() {
		return CURRENT.get();
	}

	/**
	 * Set the scope of the current thread; <code>null</code> removes it.
	 */
	public static void set(IIPCScope scope) {
		if (scope == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(scope);
		}
	}

	/**
	 * Objects are matched by identity, so two equal but distinct objects get separate handles.
	 */
	private final Map<Object, IPCHandle> handles = new IdentityHashMap<>();

	/**
	 * Handles are matched with the equals and hashCode of IPCHandle.
	 */
	private final Map<IPCHandle, Object> objects = new HashMap<>();

	public IPCScope() {
		super();
	}

	@Override
	public synchronized IPCHandle exportObject(Object object) {
		// Exporting the same object again returns its first handle; a new handle is a random UUID
		// string.
		IPCHandle handle = handles.get(object);
		if (handle == null) {
			handle = new IPCHandle(UUID.randomUUID().toString());
			handles.put(object, handle);
			objects.put(handle, object);
		}
		return handle;
	}

	@Override
	public synchronized void importObject(IPCHandle handle, Object stub) {
		// Both maps are written so that the stub can be found either way; an existing entry for
		// the same handle or stub is replaced.
		handles.put(stub, handle);
		objects.put(handle, stub);
	}

	@Override
	public synchronized IPCHandle lookupHandle(Object object) {
		return handles.get(object);
	}

	@Override
	public synchronized Object lookupObject(IPCHandle handle) {
		return objects.get(handle);
	}
}
