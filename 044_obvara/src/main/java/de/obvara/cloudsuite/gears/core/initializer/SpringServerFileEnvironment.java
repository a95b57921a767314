/*
 * Resolves the server's base, profile, data, temp and working directories from prefixed Spring
 * properties. Each directory is computed on its first getter call and cached in a field. An empty
 * property falls back to a StandardFileEnvironment, except that the data directory falls back to
 * the profile directory and the working directory is always the base directory. The profile
 * directory is created when it is missing. It is replaced by the user.home property's path when
 * the configured path is a file or cannot be created.
 */
package de.obvara.cloudsuite.gears.core.initializer;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;

import org.springframework.core.env.ConfigurableEnvironment;

public class SpringServerFileEnvironment implements IFileEnvironment {

	private static final String PROP_TEMP_DIR = "temp.dir";

	private static final String PROP_PROFILE_DIR = "profile.dir";

	private static final String PROP_DATA_DIR = "data.dir";

	private static final String PROP_BASE_DIR = "base.dir";

	public static final String PROP_USER_DIR = "user.dir";

	public static final String PROP_USER_HOME = "user.home";

	private final ConfigurableEnvironment environment;

	/**
	 * Supplies the base, profile and temp directories whenever the matching property is empty.
	 */
	private final IFileEnvironment defaultEnvironment = new StandardFileEnvironment();

	/**
	 * Lazily filled caches: null means not yet computed, and each getter computes its value once.
	 */
	private File baseDir;

	private File profileDir;

	private File dataDir;

	private File tempDir;

	private File workingDir;

	public SpringServerFileEnvironment(ConfigurableEnvironment environment) {
		super();
		this.environment = environment;
	}

	protected File createBaseDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_BASE_DIR);
		String dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getBaseDir();
		}
		return new File(dirName);
	}

	protected File createDataDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_DATA_DIR);
		String dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			// Goes through getProfileDir, so resolving the data directory can create the profile
			// directory as a side effect.
			return getProfileDir();
		}
		return new File(dirName);
	}

	protected File createProfileDir() {
		String dirName = null;
		String propName = ApplicationComponent.get().prefixProperty(PROP_PROFILE_DIR);
		dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getProfileDir();
		}
		// The path is trimmed before use, and only then checked against the filesystem.
		dirName = FileTools.trimPath(dirName);
		File dir = new File(dirName);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				// An existing non-directory path is replaced by the user.home property read from
				// the Spring environment.
				dir = new File(environment.getProperty(PROP_USER_HOME));
			}
		} else {
			try {
				FileTools.mkdirs(dir);
			} catch (IOException e) {
				// If the directories cannot be created, the same user.home fallback is used.
				dir = new File(environment.getProperty(PROP_USER_HOME));
			}
		}
		return dir;
	}

	protected File createTempDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_TEMP_DIR);
		String dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getTempDir();
		}
		return new File(dirName);
	}

	@Override
	public File getBaseDir() {
		if (baseDir == null) {
			baseDir = createBaseDir();
		}
		return baseDir;
	}

	public File getDataDir() {
		if (dataDir == null) {
			dataDir = createDataDir();
		}
		return dataDir;
	}

	@Override
	public File getProfileDir() {
		if (profileDir == null) {
			profileDir = createProfileDir();
		}
		return profileDir;
	}

	@Override
	public File getTempDir() {
		if (tempDir == null) {
			tempDir = createTempDir();
		}
		return tempDir;
	}

	public File getWorkingDir() {
		if (workingDir == null) {
			// The working directory has no property of its own and always equals the base
			// directory.
			workingDir = getBaseDir();
		}
		return workingDir;
	}

}
