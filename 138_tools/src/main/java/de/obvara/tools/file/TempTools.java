package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;

/**
 * Access to the temporary directory and creation of temporary files.
 */
public class TempTools {

	private static File tempDirVM;

	/**
	 * A new, empty temporary file named after {@code name} with the
	 * extension {@code type} (with or without leading "."), deleted when the
	 * virtual machine exits.
	 * 
	 * @param name
	 * @param type
	 * @return A new temporary file
	 * @throws IOException
	 */
	public static File createTempFile(String name, String type)
			throws IOException {
		String prefix = FileTools.getBaseName(name);
		if (prefix == null) {
			prefix = ""; //$NON-NLS-1$
		}
		// File.createTempFile rejects a prefix shorter than 3 characters, so "a" becomes "a__".
		// Other characters become "_".
		prefix = prefix.replaceAll("[^A-Za-z0-9_.-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		while (prefix.length() < 3) {
			prefix = prefix + "_"; //$NON-NLS-1$
		}
		String suffix = null;
		if (type != null && !type.isEmpty()) {
			// "pdf" and ".pdf" both give ".pdf"; a null suffix lets File.createTempFile use
			// ".tmp".
			suffix = type.startsWith(".") ? type : "." + type; //$NON-NLS-1$ //$NON-NLS-2$
		}
		File dir = getTempDirVM();
		File file = File.createTempFile(prefix, suffix, dir);
		file.deleteOnExit();
		return file;
	}

	/**
	 * The temporary directory of the platform.
	 * 
	 * @return The temporary directory
	 */
	public static File getTempDir() {
		return new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
	}

	/**
	 * A temporary directory private to this virtual machine, deleted with
	 * its content when the virtual machine exits.
	 * 
	 * @return The temporary directory of this virtual machine
	 */
	public static synchronized File getTempDirVM() {
		// Created again if it was deleted meanwhile; each new one registers another shutdown hook.
		if (tempDirVM == null || !tempDirVM.isDirectory()) {
			try {
				tempDirVM = java.nio.file.Files.createTempDirectory(
						getTempDir().toPath(), "vm").toFile(); //$NON-NLS-1$
				// The hook gets its own copy so that it deletes this directory even if tempDirVM
				// is replaced later.
				final File dir = tempDirVM;
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					FileTools.deleteRecursivly(dir);
				}));
			} catch (IOException e) {
				// The fallback is not cached, so the next call tries again to create the
				// directory.
				return getTempDir();
			}
		}
		return tempDirVM;
	}

	private TempTools() {
		super();
	}
}
