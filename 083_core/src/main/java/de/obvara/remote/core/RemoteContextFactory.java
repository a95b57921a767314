/*
 * Static holder that hands out one shared StandardRemoteContextFactory, created when this class is
 * initialized.
 */
package de.obvara.remote.core;

import de.obvara.tools.component.Singleton;

@Singleton
public final class RemoteContextFactory {
	private static IRemoteContextFactory ACTIVE = new StandardRemoteContextFactory();

	public static IRemoteContextFactory get() {
		return ACTIVE;
	}

	private RemoteContextFactory() {
	}
}
