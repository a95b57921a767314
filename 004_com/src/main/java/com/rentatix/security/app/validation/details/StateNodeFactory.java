package com.rentatix.security.app.validation.details;

/**
 * Singleton facade to provide a {@link IStateNodeFactory}
 */
public class StateNodeFactory {

	/**
	 * Created lazily on first access; set() replaces it for all later callers.
	 */
	private static IStateNodeFactory Active;

	public static IStateNodeFactory get() {
		if (Active == null) {
			Active = new DefaultStateNodeFactory();
		}
		return Active;
	}

	/**
	 * Sets the active state node factory
	 * 
	 * @param factory
	 *            the new factory to be active
	 */
	public static void set(IStateNodeFactory factory) {
		Active = factory;
	}
}
