package de.obvara.tools.file;

import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Helpers for file names and for reading, writing, copying and deleting
 * files.
 */
public class FileTools {

	/**
	 * An exclusive lock on a directory, held through a lock file within it.
	 */
	public static class Lock {

		private final File file;

		private final RandomAccessFile randomAccessFile;

		private final FileLock lock;

		protected Lock(File file, RandomAccessFile randomAccessFile,
				FileLock lock) {
			super();
			this.file = file;
			this.randomAccessFile = randomAccessFile;
			this.lock = lock;
		}

		public File getFile() {
			return file;
		}

		/**
		 * Release the lock and delete the lock file.
		 */
		public void release() {
			try {
				// A failing release is ignored so that the file is still closed and the lock file
				// still deleted.
				lock.release();
			} catch (IOException e) {
				// ignore
			}
			StreamTools.close(randomAccessFile);
			// Deleted only after closing, since Windows does not delete a file that is still open.
			file.delete();
		}
	}

	private static final String LOCK_FILE = ".lock"; //$NON-NLS-1$

	/**
	 * Characters that Windows does not allow in names. Separators are not listed so that they
	 * pass. ':' is allowed only right after a drive letter at index 1 (see isLegalPath and
	 * trimPath).
	 */
	private static final String ILLEGAL_NAME_CHARS = "<>:\"|?*"; //$NON-NLS-1$

	/**
	 * Copy {@code source} (a file or a directory with all its content) to
	 * {@code destination}.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public static void copyRecursively(File source, File destination)
			throws IOException {
		if (source.isDirectory()) {
			mkdirs(destination);
			// listFiles returns null for an unreadable directory, which is then copied as an empty
			// directory.
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copyRecursively(child, new File(destination, child.getName()));
				}
			}
		} else {
			copyFile(source, destination);
		}
	}

	/**
	 * Copy {@code source} (a file or a directory) into the directory
	 * {@code destinationFolder} as {@code name} (the name of
	 * {@code source} if null). An existing entry with that name is not
	 * overwritten, the copy gets a unique name instead.
	 * 
	 * @param source
	 * @param destinationFolder
	 * @param name
	 * @return The copy
	 * @throws IOException
	 */
	public static File copyRecursivelyInto(File source, File destinationFolder,
			String name) throws IOException {
		if (name == null) {
			name = source.getName();
		}
		File destination = new File(destinationFolder, name);
		// Checked before anything is copied, since a copy inside the source would be walked again
		// as it grows. This also rejects destinationFolder equal to source.
		if (isAncestor(source, destinationFolder)) {
			throw new IOException("can not copy '" + source //$NON-NLS-1$
					+ "' into itself"); //$NON-NLS-1$
		}
		int counter = 1;
		String baseName = getBaseName(name);
		String extension = getExtension(name);
		// Counts up until a name is free, e.g. "report.pdf" becomes "report_1.pdf", then
		// "report_2.pdf"; "data" becomes "data_1".
		while (destination.exists()) {
			String candidate = baseName + "_" + counter++; //$NON-NLS-1$
			if (!isEmpty(extension)) {
				candidate = candidate + "." + extension; //$NON-NLS-1$
			}
			destination = new File(destinationFolder, candidate);
		}
		copyRecursively(source, destination);
		return destination;
	}

	private static void copyFile(File source, File destination)
			throws IOException {
		File parent = destination.getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
		InputStream is = new FileInputStream(source);
		OutputStream os = new FileOutputStream(destination);
		StreamTools.copyStream(is, os);
		// Set after the content is written, since writing updates the timestamp.
		destination.setLastModified(source.lastModified());
	}

	/**
	 * Create {@code file} with no content, replacing any content it had.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void createEmptyFile(File file) throws IOException {
		write(file, new byte[0]);
	}

	/**
	 * A new, unique file (not yet created) in the temporary directory whose
	 * name ends with {@code name}.
	 * 
	 * @param name
	 * @return A new file in the temporary directory
	 * @throws IOException
	 */
	public static File createTempFile(String name) throws IOException {
		File dir = TempTools.getTempDir();
		mkdirs(dir);
		// Only the last path element of name is used, so no subdirectories are made; a null or
		// empty name becomes "temp".
		String fileName = getFileName(name);
		if (isEmpty(fileName)) {
			fileName = "temp"; //$NON-NLS-1$
		}
		File result;
		do {
			result = new File(dir, UUID.randomUUID().toString() + "_" //$NON-NLS-1$
					+ fileName);
		} while (result.exists());
		return result;
	}

	/**
	 * Delete {@code file} (a file or an empty directory).
	 * 
	 * @param file
	 * @return true if {@code file} no longer exists
	 */
	public static boolean delete(File file) {
		if (file == null) {
			return true;
		}
		// delete returns false for a file that is already gone; that counts as success.
		return file.delete() || !file.exists();
	}

	/**
	 * Delete {@code file} with all its content.
	 * 
	 * @param file
	 * @return true if {@code file} no longer exists
	 */
	public static boolean deleteRecursivly(File file) {
		try {
			deleteRecursivly(file, true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Delete the content of the directory {@code file} and, if
	 * {@code deleteRoot}, {@code file} itself.
	 * 
	 * @param file
	 * @param deleteRoot
	 * @throws IOException
	 */
	public static void deleteRecursivly(File file, boolean deleteRoot)
			throws IOException {
		// exists() is false for a symbolic link whose target is missing, so such a link is checked
		// separately and still deleted.
		if (file == null || !file.exists() && !Files.isSymbolicLink(file.toPath())) {
			return;
		}
		// A link to a directory is deleted as a link; the content of its target is not touched.
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursivly(child, true);
				}
			}
		}
		// If delete fails but the file is gone anyway, e.g. removed by another process, this is
		// not an error.
		if (deleteRoot && !file.delete() && file.exists()) {
			throw new IOException("can not delete '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The name without path and extension, "report" for "/a/report.pdf".
	 * 
	 * @param file
	 * @return The base name
	 */
	public static String getBaseName(File file) {
		if (file == null) {
			return null;
		}
		return getBaseName(file.getName());
	}

	/**
	 * The name without path and extension, "report" for "/a/report.pdf".
	 * 
	 * @param filename
	 * @return The base name
	 */
	public static String getBaseName(String filename) {
		if (filename == null) {
			return null;
		}
		String name = getFileName(filename);
		// Only the last dot counts: "archive.tar.gz" gives "archive.tar" and ".profile" gives "".
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return name;
		}
		return name.substring(0, dot);
	}

	/**
	 * The content of {@code file}.
	 * 
	 * @param file
	 * @return The content of {@code file}.
	 * @throws IOException
	 */
	public static byte[] getBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * The extension of {@code file}.
	 * 
	 * @param file
	 * @return The extension, "" if there is none
	 */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	/**
	 * The extension (without ".") of the name, "pdf" for "/a/report.pdf".
	 * 
	 * @param filename
	 * @return The extension, "" if there is none
	 */
	public static String getExtension(String filename) {
		return getExtension(filename, null, ""); //$NON-NLS-1$
	}

	/**
	 * The extension (without ".") of the name, "pdf" for "/a/report.pdf".
	 * If {@code extensions} is given, the longest of them that ends the name
	 * (ignoring case) is taken, so that extensions with a dot like "tar.gz"
	 * are found.
	 * 
	 * @param filename
	 * @param extensions
	 *            Known extensions or null
	 * @param defaultValue
	 *            The result if there is no extension
	 * @return The extension or {@code defaultValue}
	 */
	public static String getExtension(String filename, String[] extensions,
			String defaultValue) {
		if (filename == null) {
			return defaultValue;
		}
		String name = getFileName(filename);
		if (extensions != null) {
			String found = null;
			// Matching ignores case, but the result keeps the case of the name. For "A.TAR.GZ"
			// with {"gz", "tar.gz"} the longest match gives "TAR.GZ". The "." before the extension
			// makes "targz" not match "gz".
			String lower = name.toLowerCase();
			for (String extension : extensions) {
				if (extension != null
						&& lower.endsWith("." + extension.toLowerCase()) //$NON-NLS-1$
						&& (found == null || extension.length() > found
								.length())) {
					found = name.substring(name.length() - extension.length());
				}
			}
			if (found != null) {
				return found;
			}
		}
		// Only the name is searched, so a dot in a directory does not count. "a.tar.gz" gives
		// "gz", and "name." gives "" rather than defaultValue.
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return defaultValue;
		}
		return name.substring(dot + 1);
	}

	/**
	 * The last element of the path {@code filename}, "report.pdf" for
	 * "/a/report.pdf".
	 * 
	 * @param filename
	 * @return The file name
	 */
	public static String getFileName(String filename) {
		if (filename == null) {
			return null;
		}
		// Both '/' and '\' are separators on every platform; -1 (none) leaves the whole string.
		int index = lastSeparator(filename);
		return filename.substring(index + 1);
	}

	/**
	 * The path of {@code filename} without its last element, "/a" for
	 * "/a/report.pdf", "" if there is no path.
	 * 
	 * @param filename
	 * @return The path
	 */
	public static String getPathName(String filename) {
		if (filename == null) {
			return null;
		}
		int index = lastSeparator(filename);
		if (index == -1) {
			return ""; //$NON-NLS-1$
		}
		// A root keeps its separator: "/a" gives "/" rather than "".
		if (index == 0) {
			return filename.substring(0, 1);
		}
		return filename.substring(0, index);
	}

	/**
	 * Compares absolute paths one parent at a time without resolving ".." or links; a file counts
	 * as its own ancestor.
	 */
	private static boolean isAncestor(File ancestor, File file) {
		File current = file.getAbsoluteFile();
		File target = ancestor.getAbsoluteFile();
		while (current != null) {
			if (current.equals(target)) {
				return true;
			}
			current = current.getParentFile();
		}
		return false;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * true if {@code path} is a syntactically valid file path.
	 * 
	 * @param path
	 * @return true if {@code path} is a valid path
	 */
	public static boolean isLegalPath(String path) {
		if (isEmpty(path) || path.trim().isEmpty()) {
			return false;
		}
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c < 32) {
				return false;
			}
			// "C:\tmp" passes, while "a:b" and "C:" in any other place fail.
			if (ILLEGAL_NAME_CHARS.indexOf(c) >= 0
					&& !(c == ':' && i == 1 && Character.isLetter(path
							.charAt(0)))) {
				return false;
			}
		}
		try {
			// Adds the checks of the platform's own path syntax.
			Paths.get(path);
			return true;
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * true if {@code file} exists and may not be written.
	 * 
	 * @param file
	 * @return true if {@code file} is read only
	 */
	public static boolean isReadOnly(File file) {
		return file.exists() && !file.canWrite();
	}

	/**
	 * The path of the elements joined by the platform separator; empty
	 * elements are left out.
	 * 
	 * @param elements
	 * @return The joined path
	 */
	public static String joinPath(String[] elements) {
		StringBuilder sb = new StringBuilder();
		for (String element : elements) {
			if (isEmpty(element)) {
				continue;
			}
			// A separator is added only if the text does not already end with one: {"a/", "b"}
			// gives "a/b". A leading separator of an element is kept: {"a", "/b"} gives "a" +
			// separator + "/b".
			if (sb.length() > 0 && lastSeparator(sb.toString()) != sb.length() - 1) {
				sb.append(File.separatorChar);
			}
			sb.append(element);
		}
		return sb.toString();
	}

	private static int lastSeparator(String filename) {
		return Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	}

	/**
	 * Lock the directory {@code dir} for this process. null if another
	 * process (or this one) holds the lock.
	 * 
	 * @param dir
	 * @return The lock or null
	 */
	public static Lock lock(File dir) {
		RandomAccessFile raf = null;
		try {
			mkdirs(dir);
			File file = new File(dir, LOCK_FILE);
			raf = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
			FileChannel channel = raf.getChannel();
			// tryLock returns null if another process holds the lock. OverlappingFileLockException
			// means this virtual machine already holds it.
			FileLock fileLock = channel.tryLock();
			if (fileLock == null) {
				// Closed so that a failed attempt leaves no open handle on the lock file.
				StreamTools.close(raf);
				return null;
			}
			return new Lock(file, raf, fileLock);
		} catch (IOException | OverlappingFileLockException e) {
			StreamTools.close(raf);
			return null;
		}
	}

	/**
	 * Create the directory {@code dir} with its parents.
	 * 
	 * @param dir
	 * @throws IOException
	 *             If the directory does not exist and can not be created
	 */
	public static void mkdirs(File dir) throws IOException {
		if (dir.isDirectory()) {
			return;
		}
		// mkdirs also returns false if another thread created the directory meanwhile; the second
		// check treats that as success.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("can not create directory '" + dir + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * {@code path} resolved against {@code baseDir} if it is relative.
	 * 
	 * @param baseDir
	 * @param path
	 * @return The resolved file
	 */
	public static File resolvePath(File baseDir, String path) {
		if (path == null) {
			return baseDir;
		}
		File file = new File(path);
		// With no baseDir a relative path stays relative to the working directory.
		if (file.isAbsolute() || baseDir == null) {
			return file;
		}
		return new File(baseDir, path);
	}

	/**
	 * The content of {@code file} in the platform charset.
	 * 
	 * @param file
	 * @return The content of {@code file}
	 * @throws IOException
	 */
	public static String toString(File file) throws IOException {
		return new String(getBytes(file), Charset.defaultCharset());
	}

	/**
	 * {@code path} without leading and trailing whitespace and with the
	 * characters that are not allowed in file names on common platforms
	 * replaced by "_". Path separators are kept.
	 * 
	 * @param path
	 * @return The trimmed path or null
	 */
	public static String trimPath(String path) {
		if (path == null) {
			return null;
		}
		String trimmed = path.trim();
		StringBuilder sb = new StringBuilder(trimmed.length());
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (c < 32
					|| (ILLEGAL_NAME_CHARS.indexOf(c) >= 0 && !(c == ':'
							&& i == 1 && Character.isLetter(trimmed.charAt(0))))) {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * {@code path} ending with a path separator.
	 * 
	 * @param path
	 * @return {@code path} ending with a path separator
	 */
	public static String withTrailingSeparator(String path) {
		if (path == null) {
			return null;
		}
		// Either separator counts as present; a missing one is added as the platform separator.
		if (path.endsWith("/") || path.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			return path;
		}
		return path + File.separatorChar;
	}

	/**
	 * Replace the content of {@code file} with {@code data}; the parent
	 * directories are created.
	 * 
	 * @param file
	 * @param data
	 * @throws IOException
	 */
	public static void write(File file, byte[] data) throws IOException {
		// Made absolute so that a bare name like "x.txt" has a parent (the working directory) to
		// create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
		Files.write(file.toPath(), data);
	}

	/**
	 * Replace the content of {@code file} with {@code text} in the platform
	 * charset; the parent directories are created.
	 * 
	 * @param file
	 * @param text
	 * @throws IOException
	 */
	public static void write(File file, String text) throws IOException {
		write(file, text.getBytes(Charset.defaultCharset()));
	}

	private FileTools() {
		super();
	}
}
