package de.obvara.tools.environment.file;

import java.io.File;

/**
 * An {@link IFileEnvironment} with fixed directories; by default the current directory as base
 * and working directory, ".obvara" in the home directory of the user as profile directory, and
 * the temporary directory of the JVM.
 */
public class StandardFileEnvironment implements IFileEnvironment {

	private final File baseDir;

	private final File profileDir;

	private final File tempDir;

	private final File workingDir;

	public StandardFileEnvironment() {
		// System properties are read once, here; later changes to user.dir, user.home or
		// java.io.tmpdir do not affect this instance. Base and working directory start out as the
		// same path.
		this(new File(System.getProperty("user.dir")), new File(System.getProperty("user.home"), ".obvara"),
				new File(System.getProperty("java.io.tmpdir")), new File(System.getProperty("user.dir")));
	}

	public StandardFileEnvironment(final File baseDir, final File profileDir, final File tempDir,
			final File workingDir) {
		// The directories are stored as given, with no null check and nothing created on disk, so
		// the getters may return null.
		this.baseDir = baseDir;
		this.profileDir = profileDir;
		this.tempDir = tempDir;
		this.workingDir = workingDir;
	}

	@Override
	public File getBaseDir() {
		return baseDir;
	}

	@Override
	public File getProfileDir() {
		return profileDir;
	}

	@Override
	public File getTempDir() {
		return tempDir;
	}

	@Override
	public File getWorkingDir() {
		return workingDir;
	}

	@Override
	public String toString() {
		return "file environment base " + baseDir + ", profile " + profileDir;
	}
}
