/*
 * Holds no members; the private constructor only blocks instantiation.
 */
package de.obvara.tools.observation.api;

public final class ObservationTools {

	/**
	 * Prohibit instantiation
	 * 
	 */
	private ObservationTools() {
		// utility
	}

}
