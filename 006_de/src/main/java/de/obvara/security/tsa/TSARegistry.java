/*
 * Holds one shared ITSA registry, initially a StandardTSARegistry; set replaces it for every later
 * get call.
 */
package de.obvara.security.tsa;

import de.obvara.tools.component.Singleton;

@Singleton
public class TSARegistry {

	private static ITSARegistry ACTIVE = new StandardTSARegistry();

	public static final ITSARegistry get() {
		return ACTIVE;
	}

	public static final void set(ITSARegistry factory) {
		ACTIVE = factory;
	}
}
