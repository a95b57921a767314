package de.obvara.tools.reflect;

/**
 * An object that has a class loader to load the classes it names.
 */
public interface IClassLoaderSupport {

	/**
	 * The loader to resolve class names with; may differ from the loader of this object's own
	 * class.
	 */
	public ClassLoader getClassLoader();
}
