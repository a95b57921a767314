package de.obvara.tools.message;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the {@link IMessageBundleFactory} in use: the one registered with the
 * {@link ServiceLocator}, else a {@link NlsContextMessageBundleFactory}.
 */
public class MessageBundleFactory {

	private static final IMessageBundleFactory Default = new NlsContextMessageBundleFactory();

	/**
	 * The {@link IMessageBundleFactory} in use.
	 */
	public static IMessageBundleFactory get() {
		// Asked at each call, so a factory registered later takes effect; until then the default
		// is used.
		IMessageBundleFactory factory = ServiceLocator.get().lookup(IMessageBundleFactory.class);
		if (factory == null) {
			return Default;
		}
		return factory;
	}

	private MessageBundleFactory() {
	}
}
