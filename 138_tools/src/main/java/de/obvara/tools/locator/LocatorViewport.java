package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.AbstractRandomAccess;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A read only {@link ILocator} on the bytes from {@code start} (inclusive)
 * to {@code end} (exclusive, -1 for the end of the data) of another
 * locator.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public class LocatorViewport<T> extends DelegatingLocator<T> {

	/**
	 * The random access window on the wrapped random access.
	 */
	protected class ViewportRandomAccess extends AbstractRandomAccess {

		private final IRandomAccess randomAccess;

		private long offset = 0;

		protected ViewportRandomAccess(IRandomAccess randomAccess) {
			super();
			this.randomAccess = randomAccess;
		}

		@Override
		public void close() throws IOException {
			randomAccess.close();
		}

		@Override
		public void flush() throws IOException {
			// read only
		}

		@Override
		public long getLength() throws IOException {
			long total = randomAccess.getLength();
			// With start 10, end 50 and wrapped length 30, the window ends at 30 and its length is
			// 20. A start beyond the data gives 0.
			long tempEnd = end < 0 ? total : Math.min(end, total);
			return Math.max(0, tempEnd - start);
		}

		@Override
		public long getOffset() {
			return offset;
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		public int read() throws IOException {
			if (offset >= getLength()) {
				return -1;
			}
			// Offset is relative to the window. The wrapped access is positioned before each read,
			// so seek only has to store the offset.
			randomAccess.seek(start + offset);
			int result = randomAccess.read();
			if (result != -1) {
				offset++;
			}
			return result;
		}

		@Override
		public int read(byte[] buffer, int bufferStart, int numBytes)
				throws IOException {
			long available = getLength() - offset;
			if (available <= 0) {
				return -1;
			}
			// The count is capped to what is left in the window, so a read never passes the end.
			// The cast is lossless because the result is at most numBytes.
			int count = (int) Math.min(numBytes, available);
			randomAccess.seek(start + offset);
			int read = randomAccess.read(buffer, bufferStart, count);
			if (read > 0) {
				offset += read;
			}
			return read;
		}

		@Override
		public void seek(long newOffset) throws IOException {
			// Offsets past the window are accepted; reads there return -1.
			if (newOffset < 0) {
				throw new IOException("negative offset"); //$NON-NLS-1$
			}
			offset = newOffset;
		}

		@Override
		public void setLength(long newLength) throws IOException {
			throw new IOException("read only"); //$NON-NLS-1$
		}

		@Override
		public void write(byte[] buffer, int bufferStart, int numBytes)
				throws IOException {
			throw new IOException("read only"); //$NON-NLS-1$
		}

		@Override
		public void write(int b) throws IOException {
			throw new IOException("read only"); //$NON-NLS-1$
		}
	}

	private long start = 0;

	private long end = -1;

	public LocatorViewport(ILocator<T> locator) {
		super(locator);
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("locator viewport is read only"); //$NON-NLS-1$
	}

	public long getEnd() {
		return end;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = getLocator().getInputStream();
		long toSkip = start;
		// skip may skip fewer bytes or none. A single read then moves on. End of data stops early
		// and leaves an empty stream.
		while (toSkip > 0) {
			long skipped = is.skip(toSkip);
			if (skipped <= 0) {
				if (is.read() == -1) {
					break;
				}
				skipped = 1;
			}
			toSkip -= skipped;
		}
		if (end < 0) {
			// With an open end, the rest of the wrapped stream is returned unchanged.
			return is;
		}
		// An end at or before start gives a limit of 0, which is an empty stream.
		final long limit = Math.max(0, end - start);
		return new FilterInputStream(is) {
			private long remaining = limit;

			@Override
			public int available() throws IOException {
				// Taking the min with an int keeps the cast lossless.
				return (int) Math.min(super.available(), remaining);
			}

			@Override
			public boolean markSupported() {
				// mark and reset would not restore remaining, so marking is not offered.
				return false;
			}

			@Override
			public int read() throws IOException {
				if (remaining <= 0) {
					return -1;
				}
				int result = super.read();
				if (result != -1) {
					remaining--;
				}
				return result;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (remaining <= 0) {
					return -1;
				}
				int count = super.read(b, off, (int) Math.min(len, remaining));
				if (count > 0) {
					remaining -= count;
				}
				return count;
			}

			@Override
			public long skip(long n) throws IOException {
				long skipped = super.skip(Math.min(n, remaining));
				remaining -= skipped;
				return skipped;
			}
		};
	}

	@Override
	public long getLength() throws IOException {
		long total = getLocator().getLength();
		if (total < 0) {
			// With an unknown total and a fixed end, the length is end - start without checking
			// the data, so start 100 and end 300 give 200. An open end stays -1, meaning unknown.
			return end < 0 ? -1 : end - start;
		}
		long tempEnd = end < 0 ? total : Math.min(end, total);
		return Math.max(0, tempEnd - start);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("locator viewport is read only"); //$NON-NLS-1$
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		IRandomAccess randomAccess = getLocator().getRandomAccess();
		if (randomAccess == null) {
			return null;
		}
		return new ViewportRandomAccess(randomAccess);
	}

	@Override
	public Reader getReader() throws IOException {
		// Decodes in the platform charset, like InputStreamReader without a charset.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		if (encoding == null) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	public long getStart() {
		return start;
	}

	@Override
	public Writer getWriter() throws IOException {
		throw new IOException("locator viewport is read only"); //$NON-NLS-1$
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		throw new IOException("locator viewport is read only"); //$NON-NLS-1$
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("locator viewport is read only"); //$NON-NLS-1$
	}

	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public void setReadOnly() {
		// always read only
	}

	public void setStart(long start) {
		this.start = start;
	}
}
