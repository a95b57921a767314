package de.obvara.tools.locator;

import de.obvara.tools.content.ICharsetAccess;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ILocator} for a file or directory in the file system.
 */
public class FileLocator extends AbstractLocator<File> implements
		ICharsetAccess {

	private File file;

	private String charset;

	private long lastModified;

	private boolean outOfSynch = false;

	public FileLocator(File file) {
		super();
		this.file = file;
		// The file must not be null. Its timestamp becomes the baseline for synch, which is 0 for
		// a missing file.
		this.lastModified = file.lastModified();
	}

	public FileLocator(String path) {
		this(new File(path));
	}

	protected void checkWritable() throws IOException {
		if (isReadOnly()) {
			throw new IOException("file '" + file + "' is read only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected FileLocator createChild(File child) {
		FileLocator result = new FileLocator(child);
		// Children inherit the synch mode and charset, but not the flag set by setReadOnly.
		result.setSynchSynchronous(isSynchSynchronous());
		result.setCharset(getCharset());
		return result;
	}

	@Override
	public void delete() throws IOException {
		checkWritable();
		if (file.isDirectory()) {
			FileTools.deleteRecursivly(file, true);
		} else if (!file.delete() && file.exists()) {
			throw new IOException("can not delete '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileLocator)) {
			return false;
		}
		// Compares absolute files, so a relative file equals the absolute form it resolves to from
		// the working directory.
		return file.getAbsoluteFile().equals(
				((FileLocator) obj).file.getAbsoluteFile());
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public ILocator<File> getChild(String name) {
		return createChild(new File(file, name));
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getFullName() {
		return file.getAbsolutePath();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public long getLength() throws IOException {
		return file.length();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		// The absolute file is used so that a bare relative name still has a parent directory to
		// create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileTools.mkdirs(parent);
		}
		return new FileOutputStream(file) {
			@Override
			public void close() throws IOException {
				super.close();
				// After our own write, the baseline moves to the new timestamp and the flag is
				// cleared, so our own writes never count as outside changes.
				lastModified = file.lastModified();
				outOfSynch = false;
			}
		};
	}

	@Override
	public ILocator<File> getParent() {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent == null) {
			return null;
		}
		return createChild(parent);
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		// Random access is read only when the locator is read only or an existing file is not
		// writable.
		return new RandomAccessFile(file, isReadOnly()
				|| (file.exists() && !file.canWrite()));
	}

	@Override
	public Reader getReader() throws IOException {
		return getReader(getCharset());
	}

	@Override
	public Writer getWriter() throws IOException {
		return getWriter(getCharset());
	}

	@Override
	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public synchronized boolean isOutOfSynch() {
		// In synchronous mode, every query checks the timestamp again.
		if (isSynchSynchronous()) {
			synch();
		}
		return outOfSynch;
	}

	@Override
	public boolean isReadOnly() {
		// An existing file that is not writable also counts as read only; a missing file does not.
		return super.isReadOnly() || (file.exists() && !file.canWrite());
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<File>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		// list() returns null for a file that is not a directory or on an I/O error; both give an
		// empty array.
		String[] names = file.list();
		if (names == null) {
			return new ILocator[0];
		}
		List<ILocator<File>> result = new ArrayList<>();
		for (String name : names) {
			if (filter == null || filter.accept(this, name)) {
				result.add(createChild(new File(file, name)));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	@Override
	public void rename(String newName) throws IOException {
		checkWritable();
		// The new name is resolved against the current parent, so a rename never moves the file to
		// another directory.
		File target = new File(file.getAbsoluteFile().getParentFile(), newName);
		if (!file.renameTo(target)) {
			throw new IOException("can not rename '" + file + "' to '" //$NON-NLS-1$ //$NON-NLS-2$
					+ newName + "'"); //$NON-NLS-1$
		}
		// The locator follows the renamed file and resets the baseline to its timestamp.
		file = target;
		lastModified = file.lastModified();
	}

	@Override
	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public synchronized void synch() {
		// Once set, the flag stays set; only closing a stream from getOutputStream clears it.
		if (outOfSynch) {
			return;
		}
		long current = file.lastModified();
		// Any change in the timestamp counts, whether older or newer.
		if (current != lastModified) {
			outOfSynch = true;
		}
	}

	@Override
	public String toString() {
		return file.toString();
	}

	@Override
	public URI toURI() {
		return file.toURI();
	}
}
