package de.obvara.tools.reflect;

/**
 * An object whose class loader can be set.
 */
public interface IClassLoaderAccess extends IClassLoaderSupport {

	/**
	 * Replaces the loader that getClassLoader returns.
	 */
	public void setClassLoader(ClassLoader classLoader);
}
