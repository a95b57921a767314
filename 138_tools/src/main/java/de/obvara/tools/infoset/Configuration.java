package de.obvara.tools.infoset;

import de.obvara.tools.component.SingletonProvider;

/**
 * Static access to the root element of the infoset configuration of the process.
 */
@SingletonProvider
public class Configuration {

	/**
	 * The root element of the configuration (see {@link ElementConfigurationProvider}).
	 */
	public static IElement get() {
		// Asks the provider on each call instead of caching the root element.
		return ElementConfigurationProvider.get().getRootElement();
	}

	/**
	 * No instances; only the static accessor is used.
	 */
	private Configuration() {
	}

}
