package de.obvara.tools.action;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the global {@link IActionRegistry} of the application, registered with the service
 * locator (a {@link StandardActionRegistry} by default).
 */
public final class ActionRegistry {

	/**
	 * The global action registry.
	 */
	public static IActionRegistry get() {
		// Asked of the service locator on every call, so a registry replaced there is seen by
		// later calls.
		return ServiceLocator.get().get(IActionRegistry.class);
	}

	private ActionRegistry() {
		super();
	}
}
