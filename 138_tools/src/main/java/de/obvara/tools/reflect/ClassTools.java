package de.obvara.tools.reflect;

/**
 * Helpers for classes.
 */
public class ClassTools {

	/**
	 * The class <code>className</code>, loaded by <code>classLoader</code> (null for the default
	 * class loader), that is an <code>expected</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> createClass(final String className, final Class<T> expected,
			final ClassLoader classLoader) throws ObjectCreationException {
		if (className == null || className.trim().isEmpty()) {
			throw new ObjectCreationException("class name required");
		}
		ClassLoader loader = classLoader == null ? ClassLoaderTools.defaultClassLoader() : classLoader;
		Class<?> clazz;
		try {
			// The class is loaded but not initialized, so its static initializers don't run here.
			// LinkageError covers a class that is found but can't be linked.
			clazz = Class.forName(className.trim(), false, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException("class " + className + " not found", e);
		}
		// With expected null any class is accepted. The check makes the unchecked cast below hold.
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class " + className + " is no " + expected.getName());
		}
		return (Class<T>) clazz;
	}

	/**
	 * The name of <code>clazz</code> without its package (a nested class keeps its outer class:
	 * "Outer$Inner").
	 */
	public static String getUnqualifiedName(final Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		String name = clazz.getName();
		// For example, "a.b.Outer$Inner" gives "Outer$Inner". A name without a package is returned
		// unchanged.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(dot + 1);
	}

	private ClassTools() {
	}
}
