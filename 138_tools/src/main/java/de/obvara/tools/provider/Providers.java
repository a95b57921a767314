package de.obvara.tools.provider;

import de.obvara.tools.component.SingletonProvider;

import java.util.Iterator;

/**
 * Static access to the provider lookup of the process (see {@link ProviderTools}).
 */
@SingletonProvider
public class Providers {

	private static Providers Active = new Providers();

	public static Providers get() {
		return Active;
	}

	public static void set(Providers providers) {
		// Replaces the instance get returns for all later callers; null is stored as is.
		Active = providers;
	}

	/**
	 * The providers of <code>type</code>.
	 */
	public <T> Iterator<T> lookupProviders(Class<T> type) {
		return ProviderTools.providers(type);
	}

}
