package de.obvara.tools.installresource;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A zip file whose entries (below a path prefix) are installed into a
 * directory, for example the jar files of a plugin.
 */
public class InstallZip {

	private final String prefix;

	private final String zipName;

	private final boolean overwrite;

	private File targetDir;

	/**
	 * @param prefix
	 *            Only entries below this path are installed ("" for all)
	 * @param zipName
	 *            The path of the zip file
	 * @param overwrite
	 *            true to replace files installed before
	 */
	public InstallZip(String prefix, String zipName, boolean overwrite) {
		super();
		// Backslashes become slashes so the prefix compares with entry names normalized the same
		// way.
		this.prefix = prefix == null ? "" : prefix.replace('\\', '/'); //$NON-NLS-1$
		this.zipName = zipName;
		this.overwrite = overwrite;
	}

	/**
	 * The directory the entries are installed into, by default a directory
	 * named after the zip file in the temporary directory of this virtual
	 * machine.
	 * 
	 * @return The directory
	 */
	public File getTargetDir() {
		// Computed once on first use; call setTargetDir before loadAll to use another directory.
		if (targetDir == null) {
			targetDir = new File(TempTools.getTempDirVM(),
					FileTools.getBaseName(zipName));
		}
		return targetDir;
	}

	/**
	 * Install all entries and return the jar files among them.
	 * 
	 * @return The jar files installed
	 * @throws IOException
	 */
	public File[] loadAll() throws IOException {
		List<File> jars = new ArrayList<>();
		File dir = getTargetDir();
		FileTools.mkdirs(dir);
		InputStream is = new FileInputStream(zipName);
		try (ZipInputStream zis = new ZipInputStream(is)) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				// A plain string match: prefix "lib" also matches "library/x.jar".
				if (!name.startsWith(prefix)) {
					continue;
				}
				name = name.substring(prefix.length());
				// With prefix "lib", the entry "lib/a.jar" becomes "a.jar".
				while (name.startsWith("/")) { //$NON-NLS-1$
					name = name.substring(1);
				}
				// The entry of the prefix directory itself.
				if (name.isEmpty()) {
					continue;
				}
				File file = new File(dir, name);
				// Rejects names such as "../x" that resolve outside dir; the exception stops the
				// loop and files already written stay.
				if (!file.getCanonicalFile().toPath()
						.startsWith(dir.getCanonicalFile().toPath())) {
					throw new IOException("Entry outside target directory: " //$NON-NLS-1$
							+ entry.getName());
				}
				if (entry.isDirectory()) {
					FileTools.mkdirs(file);
					continue;
				}
				// An existing file is kept when overwrite is false, but a jar is still returned.
				if (overwrite || !file.exists()) {
					FileTools.mkdirs(file.getParentFile());
					FileOutputStream os = new FileOutputStream(file);
					try {
						StreamTools.copy(zis, os);
					} finally {
						StreamTools.close(os);
					}
				}
				// Case insensitive, so ".JAR" counts too.
				if (name.toLowerCase().endsWith(".jar")) { //$NON-NLS-1$
					jars.add(file);
				}
			}
		}
		return jars.toArray(new File[jars.size()]);
	}

	public void setTargetDir(File targetDir) {
		this.targetDir = targetDir;
	}
}
