package de.obvara.tools.ipc;

import java.io.Serializable;

/**
 * A reference to an object exported by an {@link IIPCScope}, passed to the
 * other side instead of the object itself.
 */
public class IPCHandle implements IPCObject, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public IPCHandle(String id) {
		super();
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash depend only on the id, so handles with the same id are
		// interchangeable.
		return obj instanceof IPCHandle && id.equals(((IPCHandle) obj).id);
	}

	/**
	 * The id of the object within its scope.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "ipc handle " + id; //$NON-NLS-1$
	}
}
