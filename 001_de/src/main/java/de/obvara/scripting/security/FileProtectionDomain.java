/*
 * Marks a script loaded from a file, identified by that file's canonical path, or by its absolute
 * path when canonicalisation fails.
 */
package de.obvara.scripting.security;

import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;

public class FileProtectionDomain implements IProtectionDomain {

	public static final String TYPE = "file";

	private File file;

	public FileProtectionDomain(File file) {
		super();
		this.file = createFile(file);
	}

	public FileProtectionDomain(ILocator locator) {
		super();
		this.file = createFile(locator);
	}

	public String getType() {
		return TYPE;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}

	protected File createFile(ILocator locator) {
		return createFile(locator.getFullName());
	}

	protected File createFile(String name) {
		return createFile(new File(name));
	}

	/**
	 * getCanonicalFile resolves symbolic links and '..' segments and may throw IOException; the
	 * fallback then keeps the unresolved absolute path.
	 */
	protected File createFile(File file) {
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}
}
