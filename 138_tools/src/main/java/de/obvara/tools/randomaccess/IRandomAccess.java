package de.obvara.tools.randomaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Random access to a sequence of bytes (a file, an array, a window on other
 * data), with a current offset like {@link java.io.RandomAccessFile}.
 */
public interface IRandomAccess extends AutoCloseable {

	/**
	 * An {@link InputStream} reading from the current offset on. Closing the
	 * stream does not close this.
	 * 
	 * @return An {@link InputStream}
	 */
	public InputStream asInputStream();

	/**
	 * An {@link OutputStream} writing from the current offset on. Closing the
	 * stream does not close this.
	 * 
	 * @return An {@link OutputStream}
	 */
	public OutputStream asOutputStream();

	/**
	 * Narrows the Exception of AutoCloseable to IOException, so a try-with-resources block on an
	 * IRandomAccess only has to handle IOException. Streams from asInputStream and asOutputStream
	 * do not close this, so the owner of this object must close it itself.
	 */
	@Override
	public void close() throws IOException;

	/**
	 * Write buffered data to the underlying storage.
	 * 
	 * @throws IOException
	 */
	public void flush() throws IOException;

	/**
	 * The length of the data.
	 * 
	 * @return The length of the data.
	 * @throws IOException
	 */
	public long getLength() throws IOException;

	/**
	 * The current offset.
	 * 
	 * @return The current offset.
	 * @throws IOException
	 */
	public long getOffset() throws IOException;

	/**
	 * true if no data may be written.
	 * 
	 * @return true if no data may be written.
	 */
	public boolean isReadOnly();

	/**
	 * Remember the current offset for {@link #reset()}.
	 * 
	 * @throws IOException
	 */
	public void mark() throws IOException;

	/**
	 * Read one byte, -1 at the end of the data.
	 * 
	 * @return The byte read or -1
	 * @throws IOException
	 */
	public int read() throws IOException;

	/**
	 * Read up to {@code buffer.length} bytes.
	 * 
	 * @param buffer
	 * @return The number of bytes read, -1 at the end of the data.
	 * @throws IOException
	 */
	public int read(byte[] buffer) throws IOException;

	/**
	 * Read up to {@code numBytes} bytes into {@code buffer} at
	 * {@code start}.
	 * 
	 * @param buffer
	 * @param start
	 * @param numBytes
	 * @return The number of bytes read, -1 at the end of the data.
	 * @throws IOException
	 */
	public int read(byte[] buffer, int start, int numBytes) throws IOException;

	/**
	 * Go back to the offset remembered by {@link #mark()}.
	 * 
	 * @throws IOException
	 */
	public void reset() throws IOException;

	/**
	 * Set the current offset.
	 * 
	 * @param offset
	 * @throws IOException
	 */
	public void seek(long offset) throws IOException;

	/**
	 * Move the current offset by {@code delta}.
	 * 
	 * @param delta
	 * @throws IOException
	 */
	public void seekBy(long delta) throws IOException;

	/**
	 * Truncate or extend the data to {@code newLength}.
	 * 
	 * @param newLength
	 * @throws IOException
	 */
	public void setLength(long newLength) throws IOException;

	/**
	 * Write {@code buffer}.
	 * 
	 * @param buffer
	 * @throws IOException
	 */
	public void write(byte[] buffer) throws IOException;

	/**
	 * Write {@code numBytes} bytes of {@code buffer} from {@code start}.
	 * 
	 * @param buffer
	 * @param start
	 * @param numBytes
	 * @throws IOException
	 */
	public void write(byte[] buffer, int start, int numBytes)
			throws IOException;

	/**
	 * Write one byte.
	 * 
	 * @param b
	 * @throws IOException
	 */
	public void write(int b) throws IOException;
}
