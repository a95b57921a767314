package de.obvara.tools.locator;

import de.obvara.tools.file.PathTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A read only {@link ILocator} for a resource (or resource directory) on the
 * class path of a {@link ClassLoader}.
 */
public class ClassLoaderResourceLocator extends AbstractLocator<URL> {

	private final ClassLoader classLoader;

	private final String path;

	public ClassLoaderResourceLocator(ClassLoader classLoader, String path) {
		super();
		// A null class loader falls back to the loader that loaded this class.
		this.classLoader = classLoader == null ? ClassLoaderResourceLocator.class
				.getClassLoader() : classLoader;
		// Backslashes become slashes before the separators at both ends are removed, because class
		// loader resource names use '/'.
		String tempPath = PathTools.withoutLeadingSeparator(path == null ? "" //$NON-NLS-1$
				: path.replace('\\', '/'));
		this.path = PathTools.withoutTrailingSeparator(tempPath);
		// Class path resources are always read only.
		setReadOnly();
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("class path resource '" + path //$NON-NLS-1$
				+ "' can not be deleted"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ClassLoaderResourceLocator)) {
			return false;
		}
		ClassLoaderResourceLocator other = (ClassLoaderResourceLocator) obj;
		// Equal only for the same loader instance and the same path. hashCode uses the path alone,
		// which stays consistent with this.
		return classLoader == other.classLoader && path.equals(other.path);
	}

	@Override
	public boolean exists() {
		return getResource() != null;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public ILocator<URL> getChild(String name) {
		return new ClassLoaderResourceLocator(classLoader, PathTools.join(path,
				name));
	}

	@Override
	public String getFullName() {
		return "classpath:/" + path; //$NON-NLS-1$
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// getResourceAsStream returns null for a missing resource; that is reported as
		// FileNotFoundException instead.
		InputStream is = classLoader.getResourceAsStream(path);
		if (is == null) {
			throw new FileNotFoundException("class path resource '" + path //$NON-NLS-1$
					+ "' not found"); //$NON-NLS-1$
		}
		return is;
	}

	@Override
	public long getLength() throws IOException {
		URL url = getResource();
		if (url == null) {
			// -1 for a missing resource, the same value getContentLengthLong gives when the length
			// is unknown.
			return -1;
		}
		URLConnection connection = url.openConnection();
		// With caching off, a jar URL opens its own JarFile instead of one shared JVM wide.
		connection.setUseCaches(false);
		return connection.getContentLengthLong();
	}

	@Override
	public String getName() {
		return PathTools.getName(path);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("class path resource '" + path //$NON-NLS-1$
				+ "' is read only"); //$NON-NLS-1$
	}

	@Override
	public ILocator<URL> getParent() {
		// The empty path is the class path root, which has no parent.
		if (path.isEmpty()) {
			return null;
		}
		return new ClassLoaderResourceLocator(classLoader, PathTools.getParent(
				path, "")); //$NON-NLS-1$
	}

	@Override
	public String getPath() {
		return path;
	}

	protected URL getResource() {
		return classLoader.getResource(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public boolean isDirectory() {
		URL url = getResource();
		if (url == null) {
			return false;
		}
		if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
			try {
				return new File(url.toURI()).isDirectory();
			} catch (URISyntaxException | IllegalArgumentException e) {
				return false;
			}
		}
		if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
			try {
				URLConnection connection = url.openConnection();
				if (connection instanceof JarURLConnection) {
					JarURLConnection jarConnection = (JarURLConnection) connection;
					jarConnection.setUseCaches(false);
					JarEntry entry = jarConnection.getJarEntry();
					// Jars often have no explicit entry for a directory, so a lookup with a
					// trailing slash is the second test.
					return entry != null && entry.isDirectory()
							|| classLoader.getResource(path + "/") != null; //$NON-NLS-1$
				}
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<URL>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		// getResources can return the same directory from several jars and folders. The set merges
		// their names, drops duplicates and keeps the order of first appearance.
		Set<String> names = new LinkedHashSet<>();
		// Prefix for jar entry names. An empty path lists the top level of the jar.
		String dirPath = path.isEmpty() ? "" : path + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		Enumeration<URL> urls = classLoader.getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
				try {
					String[] children = new File(url.toURI()).list();
					if (children != null) {
						for (String child : children) {
							names.add(child);
						}
					}
				} catch (URISyntaxException | IllegalArgumentException e) {
					// not a plain file URL
				}
			} else if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
				URLConnection connection = url.openConnection();
				if (connection instanceof JarURLConnection) {
					JarURLConnection jarConnection = (JarURLConnection) connection;
					jarConnection.setUseCaches(false);
					// Closing the JarFile here relies on caching being off, which gives this
					// connection its own JarFile.
					try (JarFile jarFile = jarConnection.getJarFile()) {
						Enumeration<JarEntry> entries = jarFile.entries();
						while (entries.hasMoreElements()) {
							String entryName = entries.nextElement().getName();
							// The length test skips the entry for the directory itself.
							if (entryName.startsWith(dirPath)
									&& entryName.length() > dirPath.length()) {
								String rest = entryName.substring(dirPath
										.length());
								// Only the first name segment below the directory is kept. With
								// dirPath "a/", the entry "a/b/c.txt" gives "b".
								int slash = rest.indexOf('/');
								names.add(slash == -1 ? rest : rest.substring(
										0, slash));
							}
						}
					}
				}
			}
		}
		List<ILocator<URL>> result = new ArrayList<>();
		for (String name : names) {
			if (filter == null || filter.accept(this, name)) {
				result.add(getChild(name));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("class path resource '" + path //$NON-NLS-1$
				+ "' can not be renamed"); //$NON-NLS-1$
	}

	@Override
	public java.net.URI toURI() {
		URL url = getResource();
		if (url == null) {
			return null;
		}
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public URL toURL() {
		// Returns the resource URL directly, or null when the resource is missing.
		return getResource();
	}
}
