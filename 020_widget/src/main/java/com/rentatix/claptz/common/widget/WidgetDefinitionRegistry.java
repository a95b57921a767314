package com.rentatix.claptz.common.widget;

/**
 * Holds the registry of the widget definitions of the application, the root in which menu bars,
 * tool bars, status bars and the other widgets are registered by name.
 */
public class WidgetDefinitionRegistry {

	private static IWidgetDefinitionContainer active;

	/**
	 * The registry in use; a {@link DeferredWidgetDefinitionRegistry} is created if none was set.
	 */
	public static synchronized IWidgetDefinitionContainer get() {
		// Created on first access; synchronized so that concurrent first calls share one instance.
		if (active == null) {
			active = new DeferredWidgetDefinitionRegistry();
		}
		return active;
	}

	/**
	 * Passing null makes the next get() create a new deferred registry.
	 */
	public static synchronized void set(IWidgetDefinitionContainer registry) {
		active = registry;
	}

	private WidgetDefinitionRegistry() {
		super();
	}
}
