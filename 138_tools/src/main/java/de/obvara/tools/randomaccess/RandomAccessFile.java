package de.obvara.tools.randomaccess;

import java.io.File;
import java.io.IOException;

/**
 * An {@link IRandomAccess} on a file.
 */
public class RandomAccessFile extends AbstractRandomAccess {

	private final File file;

	private final java.io.RandomAccessFile randomAccessFile;

	private final boolean readOnly;

	/**
	 * Open {@code file} for reading and writing (for reading only if it may
	 * not be written).
	 * 
	 * @param file
	 * @throws IOException
	 */
	public RandomAccessFile(File file) throws IOException {
		// An existing file that can't be written is opened read only. A missing file is opened
		// "rw" and so created.
		this(file, file.exists() && !file.canWrite());
	}

	/**
	 * Open {@code file}.
	 * 
	 * @param file
	 * @param readOnly
	 * @throws IOException
	 */
	public RandomAccessFile(File file, boolean readOnly) throws IOException {
		super();
		this.file = file;
		this.readOnly = readOnly;
		// "rw" creates the file but not its directories, so missing parents are made first. If
		// that fails, opening the file throws.
		if (!readOnly) {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
		// In mode "r" a missing file makes the constructor throw FileNotFoundException.
		this.randomAccessFile = new java.io.RandomAccessFile(file,
				readOnly ? "r" : "rw"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void close() throws IOException {
		randomAccessFile.close();
	}

	@Override
	public void flush() throws IOException {
		if (!readOnly) {
			// force(false) writes the content but not the file metadata. A read-only file has no
			// writes to force.
			randomAccessFile.getChannel().force(false);
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public long getLength() throws IOException {
		return randomAccessFile.length();
	}

	@Override
	public long getOffset() throws IOException {
		return randomAccessFile.getFilePointer();
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public int read() throws IOException {
		return randomAccessFile.read();
	}

	@Override
	public int read(byte[] buffer, int start, int numBytes) throws IOException {
		return randomAccessFile.read(buffer, start, numBytes);
	}

	@Override
	public void seek(long offset) throws IOException {
		randomAccessFile.seek(offset);
	}

	@Override
	public void setLength(long newLength) throws IOException {
		randomAccessFile.setLength(newLength);
	}

	@Override
	public String toString() {
		// The file path, for messages and logs.
		return file.toString();
	}

	@Override
	public void write(byte[] buffer, int start, int numBytes)
			throws IOException {
		randomAccessFile.write(buffer, start, numBytes);
	}

	@Override
	public void write(int b) throws IOException {
		randomAccessFile.write(b);
	}
}
