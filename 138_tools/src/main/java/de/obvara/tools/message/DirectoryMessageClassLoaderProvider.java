package de.obvara.tools.message;

import java.io.IOException;

/**
 * An {@link IMessageClassLoaderProvider} for the message resources kept in a directory.
 */
public class DirectoryMessageClassLoaderProvider implements IMessageClassLoaderProvider {

	private ClassLoader classLoader;

	private boolean created;

	private String path;

	public DirectoryMessageClassLoaderProvider() {
		super();
	}

	@Override
	public synchronized ClassLoader getClassLoader() {
		if (!created) {
			// created is set before the attempt, so a missing directory or an IOException is tried
			// only once until setPath.
			created = true;
			try {
				// With a null parent the loader finds only the resources of the directory.
				classLoader = BasicMessageBundleFactory.createClassLoader(null, path);
			} catch (IOException e) {
				PACKAGE.Log.warn("message directory '{}' can't be read", path, e);
				classLoader = null;
			}
		}
		return classLoader;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Set the directory of the message resources.
	 */
	public synchronized void setPath(final String path) {
		this.path = path;
		// Clearing both makes the next getClassLoader build a loader for the new path.
		this.created = false;
		this.classLoader = null;
	}
}
