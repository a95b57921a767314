package de.obvara.tools.locator;

import de.obvara.tools.environment.file.FileEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.Supplier;

/**
 * Creates {@link FileLocator} instances for file paths. Relative paths are
 * resolved against a base directory (the current directory if none).
 */
public class FileLocatorFactory extends CommonLocatorFactory {

	/**
	 * Resolves relative paths against the base directory of the
	 * {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory BASEDIR = new FileLocatorFactory(
			() -> FileEnvironment.get().getBaseDir());

	/**
	 * Resolves relative paths against the data directory of the
	 * {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory DATADIR = new FileLocatorFactory(
			() -> FileEnvironment.get().getDataDir());

	/**
	 * Resolves relative paths against the profile directory of the
	 * {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory PROFILEDIR = new FileLocatorFactory(
			() -> FileEnvironment.get().getProfileDir());

	/**
	 * Read on every call of getBaseDir, so the static factories follow the current
	 * FileEnvironment. Null means the current directory.
	 */
	private final Supplier<File> baseDir;

	public FileLocatorFactory() {
		this((Supplier<File>) null);
	}

	public FileLocatorFactory(File baseDir) {
		// A fixed directory is wrapped in a supplier. Null stays null, so relative paths resolve
		// against the current directory.
		this(baseDir == null ? null : () -> baseDir);
	}

	protected FileLocatorFactory(Supplier<File> baseDir) {
		super();
		this.baseDir = baseDir;
	}

	@Override
	protected ILocator basicCreateLocator(String location) throws IOException {
		File file;
		if (location.startsWith("file:")) { //$NON-NLS-1$
			try {
				// A well formed absolute URI such as "file:/tmp/a.txt" becomes its file.
				// URI.create and new File(URI) throw IllegalArgumentException for malformed or
				// unsuitable URIs.
				file = new File(URI.create(location));
			} catch (IllegalArgumentException e) {
				// The fallback drops the five characters "file:" and keeps the rest as a path, so
				// "file:docs/a.txt" becomes the relative path "docs/a.txt".
				file = new File(location.substring(5));
			}
		} else {
			file = new File(location);
		}
		// Only relative paths are joined with the base directory. Absolute ones are kept
		// unchanged.
		if (!file.isAbsolute()) {
			File dir = getBaseDir();
			if (dir != null) {
				file = new File(dir, file.getPath());
			}
		}
		return new FileLocator(file);
	}

	/**
	 * The directory relative paths are resolved against, null for the
	 * current directory.
	 * 
	 * @return The base directory or null
	 */
	public File getBaseDir() {
		return baseDir == null ? null : baseDir.get();
	}
}
