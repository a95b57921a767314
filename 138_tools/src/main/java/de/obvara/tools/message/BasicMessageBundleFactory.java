package de.obvara.tools.message;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The plain {@link IMessageBundleFactory}: bundles are read from the <code>.properties</code>
 * resources of a class loader in the default locale of the JVM. The resources of a registered
 * {@link IMessageClassLoaderProvider} come first.
 */
public class BasicMessageBundleFactory implements IMessageBundleFactory {

	/**
	 * A class loader for the message resources kept in the directory <code>path</code>, or null
	 * if there is no such directory.
	 * 
	 * @param parent
	 *            the parent class loader; null to find only the resources of the directory
	 */
	public static ClassLoader createClassLoader(final ClassLoader parent, final String path) throws IOException {
		if (path == null || path.isEmpty()) {
			return null;
		}
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return null;
		}
		// File.toURI ends a directory URL with "/", which URLClassLoader needs to read it as a
		// directory and not as a JAR.
		URL url = dir.getCanonicalFile().toURI().toURL();
		return new URLClassLoader(new URL[] { url }, parent);
	}

	/**
	 * The class loader to use when none is given.
	 */
	protected static ClassLoader defaultClassLoader() {
		// The context class loader comes first so that resources visible to the caller are found;
		// this class's own loader serves threads without one.
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		if (result == null) {
			result = BasicMessageBundleFactory.class.getClassLoader();
		}
		return result;
	}

	private ClassLoader classloader;

	public BasicMessageBundleFactory() {
		super();
	}

	/**
	 * The class loader that this factory reads all bundles from, or null to use the one asked
	 * for.
	 */
	public ClassLoader getClassloader() {
		return classloader;
	}

	/**
	 * The locale that bundles of this factory read their messages for.
	 */
	protected Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public IMessageBundle getMessageBundle(final String name, final ClassLoader classLoader) {
		// A loader set on the factory overrides the one asked for; a null argument means the
		// default loader.
		ClassLoader loader = classloader;
		if (loader == null) {
			loader = classLoader == null ? defaultClassLoader() : classLoader;
		}
		// A method reference rather than a Locale makes the bundle ask at each lookup, so
		// subclasses such as NlsContextMessageBundleFactory follow locale changes.
		IMessageBundle bundle = new ResourceMessageBundle(name, loader, this::getLocale);
		IMessageClassLoaderProvider provider = ServiceLocator.get().lookup(IMessageClassLoaderProvider.class);
		if (provider != null) {
			ClassLoader local = provider.getClassLoader();
			// The provider's resources come first; when its loader is the same one, wrapping would
			// only look up each code twice.
			if (local != null && local != loader) {
				bundle = new CombinedMessageBundle(new ResourceMessageBundle(name, local, this::getLocale), bundle);
			}
		}
		return bundle;
	}

	/**
	 * Read all bundles from <code>classloader</code> instead of the class loader asked for.
	 */
	public void setClassloader(final ClassLoader classloader) {
		this.classloader = classloader;
	}
}
