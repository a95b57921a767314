/*
 * Keeps one static, process-wide active application that set replaces and get returns.
 */
package de.obvara.app.application;

public final class Application {

	private static IApplication ACTIVE;

	public static final IApplication get() {
		return ACTIVE;
	}

	public static final void set(final IApplication application) {
		ACTIVE = application;
	}
}
