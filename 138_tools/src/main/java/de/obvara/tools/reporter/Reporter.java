package de.obvara.tools.reporter;

import de.obvara.tools.component.SingletonProvider;

/**
 * Static access to the {@link IReporter} of the process; a {@link DefaultReporter} (logging)
 * unless another is set.
 */
@SingletonProvider
public class Reporter {

	private static IReporter Active = new DefaultReporter();

	public static IReporter get() {
		return Active;
	}

	/**
	 * Replace the active reporter; <code>null</code> restores the default.
	 */
	public static void set(IReporter reporter) {
		// A null argument installs a fresh DefaultReporter, so get() never returns null.
		Active = reporter == null ? new DefaultReporter() : reporter;
	}

	private Reporter() {
	}

}
