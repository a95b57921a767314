package de.obvara.remote.core;

/**
 * A remote context or object could not be created.
 */
public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause is carried.
	 */
	public RemoteException(String message) {
		super(message);
	}
}
