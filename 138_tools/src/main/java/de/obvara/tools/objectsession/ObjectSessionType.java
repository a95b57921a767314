package de.obvara.tools.objectsession;

import de.obvara.tools.component.SingletonProvider;

/**
 * The resource type of {@link ObjectSession}s.
 */
@SingletonProvider
public class ObjectSessionType {

	/**
	 * The one instance that get() returns, created when the class is loaded.
	 */
	private static final ObjectSessionType Instance = new ObjectSessionType();

	public static ObjectSessionType get() {
		return Instance;
	}

	/**
	 * A new object session for <code>context</code> (may be <code>null</code>).
	 */
	public Object createResource(Object context) {
		// Every call gives a new session; only the type itself is shared.
		return new ObjectSession(context);
	}

}
