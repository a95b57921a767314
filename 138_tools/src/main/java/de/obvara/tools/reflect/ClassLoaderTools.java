package de.obvara.tools.reflect;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for class loaders.
 */
public class ClassLoaderTools {

	/**
	 * Add the URL of <code>file</code> (a jar file or a directory of classes) to
	 * <code>urls</code>.
	 */
	public static void collectURLsFile(final List<URL> urls, final File file) {
		try {
			// The path is made absolute so that a relative path doesn't depend on the working
			// directory when the loader later uses it. A URL already in the list is skipped, so
			// the first position is kept.
			URL url = file.getAbsoluteFile().toURI().toURL();
			if (!urls.contains(url)) {
				urls.add(url);
			}
		} catch (MalformedURLException e) {
			PACKAGE.Log.warn("can't add {} to class path ({})", file, e.getMessage());
		}
	}

	/**
	 * Add the URLs of the jar and zip files in the directory <code>dir</code> to
	 * <code>urls</code>, in the order of their names; files named in <code>excludes</code> are
	 * skipped.
	 */
	public static void collectURLsScan(final List<URL> urls, final File dir, final List<String> excludes) {
		// listFiles gives null if dir is no directory or can't be read; then nothing is added.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by name makes the class path order, and so which of two equal classes is found
		// first, independent of the file system's listing order.
		Arrays.sort(files);
		for (File file : files) {
			// The suffix check ignores case (".JAR" counts). The excludes are compared with the
			// name as it is, case-sensitively.
			String name = file.getName().toLowerCase();
			if (!file.isFile() || !(name.endsWith(".jar") || name.endsWith(".zip"))) {
				continue;
			}
			if (excludes != null && excludes.contains(file.getName())) {
				continue;
			}
			collectURLsFile(urls, file);
		}
	}

	/**
	 * A class loader for <code>urls</code> below <code>parent</code>.
	 */
	public static ClassLoader createClassLoader(final ClassLoader parent, final List<URL> urls) {
		return new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
	}

	/**
	 * The class loader to use when none is given: the context class loader of the thread, else
	 * the one of this class.
	 */
	public static ClassLoader defaultClassLoader() {
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		if (result == null) {
			result = ClassLoaderTools.class.getClassLoader();
		}
		return result;
	}

	private ClassLoaderTools() {
	}
}
