package de.obvara.claptz.container;

/**
 * Thrown during startup (for instance by the user declining to go on) to end the start of the
 * container quietly; the container stops again.
 */
public class CancelStartupError extends Error {

	private static final long serialVersionUID = 1L;

	/**
	 * An Error, so catch blocks for Exception let it pass up to start().
	 */
	public CancelStartupError(String message) {
		super(message);
	}

}
