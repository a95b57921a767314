package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The directories an application works with.
 */
public interface IFileEnvironment {

	/**
	 * The installation (base) directory.
	 */
	public File getBaseDir();

	/**
	 * The directory for data the application keeps (by default the profile directory).
	 */
	public default File getDataDir() {
		// Implementations that do not override this keep their data in the profile directory.
		return getProfileDir();
	}

	/**
	 * The directory of the settings of the user (or instance).
	 */
	public File getProfileDir();

	/**
	 * The directory for temporary files.
	 */
	public File getTempDir();

	/**
	 * The working directory.
	 */
	public File getWorkingDir();
}
