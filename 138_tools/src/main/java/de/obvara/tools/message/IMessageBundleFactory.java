package de.obvara.tools.message;

/**
 * Creates the message bundles; the one in use is registered with the service locator (see
 * {@link MessageBundleFactory}).
 */
public interface IMessageBundleFactory {

	/**
	 * The bundle <code>name</code> (a resource bundle base name) as seen from
	 * <code>classLoader</code> (null for the default class loader); never null, a bundle that does
	 * not exist is empty.
	 */
	public IMessageBundle getMessageBundle(String name, ClassLoader classLoader);
}
