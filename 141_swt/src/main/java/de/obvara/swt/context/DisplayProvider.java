package de.obvara.swt.context;

/**
 * Access to the {@link IDisplayProvider} of the application.
 */
public class DisplayProvider {

	/**
	 * Volatile so a provider set on one thread is seen by others without locking.
	 */
	private static volatile IDisplayProvider active;

	/**
	 * @return the display provider, <code>null</code> before one is set
	 */
	public static IDisplayProvider get() {
		return active;
	}

	public static void set(IDisplayProvider provider) {
		active = provider;
	}

	private DisplayProvider() {
		super();
	}

}
