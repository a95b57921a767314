package de.obvara.service.container;

public class ServiceContainerRegistry {

	/**
	 * Swappable through set; every caller of get sees whatever registry was set last.
	 */
	private static IServiceContainerRegistry ACTIVE = new StandardServiceContainerRegistry();

	/**
	 * The active ServiceContainer registry object.
	 * 
	 * @return the active ServiceContainer registry object.
	 */
	public static final IServiceContainerRegistry get() {
		return ACTIVE;
	}

	/**
	 * set the current registry object.
	 * 
	 * @param theRegistry
	 */
	public static final void set(final IServiceContainerRegistry theRegistry) {
		// No null check; a null registry makes later lookups such as the id check in
		// ServiceContainerTools fail.
		ACTIVE = theRegistry;
	}

}
