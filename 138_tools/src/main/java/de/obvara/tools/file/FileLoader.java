package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Walks the files of a directory and hands each to
 * {@link #basicLoadFile(File, boolean, String)}; subclasses do the loading.
 */
public class FileLoader {

	public FileLoader() {
		super();
	}

	/**
	 * Load {@code file}.
	 * 
	 * @param file
	 * @param readOnly
	 *            true if the file may not be changed
	 * @param path
	 *            The path of {@code file} relative to the directory loaded
	 * @return true if the file was handled
	 */
	protected boolean basicLoadFile(File file, boolean readOnly, String path) {
		return false;
	}

	/**
	 * Load the files in the directory {@code path} below {@code baseDir} (or
	 * the file at this place), in name order.
	 * 
	 * @param baseDir
	 * @param path
	 * @param readOnly
	 *            true if the files may not be changed
	 * @param recursive
	 *            true to load the files in subdirectories as well
	 * @throws IOException
	 */
	public void load(File baseDir, String path, boolean readOnly,
			boolean recursive) throws IOException {
		File file = path == null ? baseDir : new File(baseDir, path);
		if (!file.exists()) {
			return;
		}
		// An empty relative path stands for the base directory itself, so PathTools.join gives
		// children just their own name, e.g. "a.txt" rather than "/a.txt".
		loadFile(file, readOnly, recursive, path == null ? "" : path); //$NON-NLS-1$
	}

	/**
	 * Walks a directory in the order of Arrays.sort on File, which compares path names. The
	 * directory given is always listed, its subdirectories only when recursive. Each file gets its
	 * path relative to the loaded directory.
	 */
	protected void loadFile(File file, boolean readOnly, boolean recursive,
			String path) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null for an I/O error, so throwing here keeps an unreadable
			// directory from looking empty.
			if (children == null) {
				throw new IOException("can not list '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Arrays.sort(children);
			for (File child : children) {
				String childPath = PathTools.join(path, child.getName());
				if (child.isDirectory()) {
					if (recursive) {
						loadFile(child, readOnly, recursive, childPath);
					}
				} else {
					basicLoadFile(child, readOnly, childPath);
				}
			}
		} else {
			basicLoadFile(file, readOnly, path);
		}
	}
}
