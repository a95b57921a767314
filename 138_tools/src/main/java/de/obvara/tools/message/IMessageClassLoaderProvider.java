package de.obvara.tools.message;

/**
 * Provides a class loader whose message resources come before those of the application (for
 * example translations kept in a directory).
 */
public interface IMessageClassLoaderProvider {

	/**
	 * The class loader of the message resources, or null if there are none.
	 */
	public ClassLoader getClassLoader();
}
