package de.obvara.tools.ipc;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates stubs of a class with its no argument constructor; subclasses
 * override {@link #createObject(IPCHandle)} to create them otherwise.
 * 
 * @param <T>
 *            the stub type
 */
public class StandardIPCStubFactory<T> implements IIPCStubFactory<T> {

	private final Class<T> stubClass;

	public StandardIPCStubFactory(Class<T> stubClass) {
		super();
		this.stubClass = stubClass;
	}

	@Override
	public T createObject(IPCHandle handle) throws ObjectCreationException {
		try {
			// The handle is not used. Failures, including an exception thrown by the constructor,
			// are wrapped in ObjectCreationException.
			return stubClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ObjectCreationException(e);
		}
	}
}
