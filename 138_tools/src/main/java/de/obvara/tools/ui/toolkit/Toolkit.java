package de.obvara.tools.ui.toolkit;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link IToolkit} of the application, registered with the service locator; an
 * application that registers none gets the toolkit of {@link de.obvara.tools.ui.Toolkit}.
 */
public final class Toolkit {

	/**
	 * Adapts the toolkit of {@link de.obvara.tools.ui.Toolkit}.
	 */
	private static final class DesktopToolkit implements IToolkit {
		@Override
		public void invokeNow(Runnable runnable) {
			de.obvara.tools.ui.Toolkit.get().invokeNow(runnable);
		}

		@Override
		public boolean isSilent() {
			return de.obvara.tools.ui.Toolkit.get().isSilent();
		}
	}

	/**
	 * Delegates on each call, so a later Toolkit.set in the ui package is followed.
	 */
	private static final IToolkit DESKTOP = new DesktopToolkit();

	/**
	 * The toolkit of the application.
	 */
	public static IToolkit get() {
		// Looked up on each call, so a toolkit registered later takes effect at once.
		IToolkit toolkit = ServiceLocator.get().lookup(IToolkit.class);
		return toolkit == null ? DESKTOP : toolkit;
	}

	private Toolkit() {
		super();
	}
}
