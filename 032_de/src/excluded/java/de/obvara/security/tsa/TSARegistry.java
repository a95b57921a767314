package de.obvara.security.tsa;

/**
 * Static holder of an {@link ITSARegistry}.
 */
@SuppressWarnings("all")
public class TSARegistry {
	/**
	 * Starts as a standard registry; set replaces it for all later get calls.
	 */
	private static ITSARegistry ACTIVE = new StandardTSARegistry();

	/**
	 * @return The active {@link ITSARegistry}.
	 */
	public final static ITSARegistry get() {
		return ACTIVE;
	}

	/**
	 * Set the active {@link ITSARegistry}
	 * 
	 * @param registry
	 */
	public final static void set(ITSARegistry registry) {
		ACTIVE = registry;
	}

}
