package de.obvara.cloudsuite.io.common;

/**
 * Signals a failure while talking to the remote side of a bridge stub.
 */
public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteException(String message) {
		super(message);
	}

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, as with any Throwable built from a cause.
	 */
	public RemoteException(Throwable cause) {
		super(cause);
	}
}
