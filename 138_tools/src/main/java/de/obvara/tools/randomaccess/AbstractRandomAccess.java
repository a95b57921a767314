package de.obvara.tools.randomaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A base for {@link IRandomAccess} implementations with mark/reset and
 * stream views.
 */
public abstract class AbstractRandomAccess implements IRandomAccess {

	/**
	 * A stack: mark and reset nest, and reset returns to the latest mark.
	 */
	private final Deque<Long> marks = new ArrayDeque<>();

	protected AbstractRandomAccess() {
		super();
	}

	@Override
	public InputStream asInputStream() {
		return new InputStream() {
			private long markedOffset = -1;

			@Override
			public int available() throws IOException {
				long available = getLength() - getOffset();
				// Clamped to 0..Integer.MAX_VALUE. Example: a 5 GB length at offset 0 gives
				// Integer.MAX_VALUE, and an offset past the end gives 0.
				return (int) Math.max(0, Math.min(Integer.MAX_VALUE, available));
			}

			@Override
			public void close() throws IOException {
				// the random access stays open
			}

			@Override
			public synchronized void mark(int readlimit) {
				try {
					markedOffset = getOffset();
				} catch (IOException e) {
					markedOffset = -1;
				}
			}

			@Override
			public boolean markSupported() {
				return true;
			}

			@Override
			public int read() throws IOException {
				return AbstractRandomAccess.this.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// InputStream requires 0 for len 0, even at the end.
				if (len == 0) {
					return 0;
				}
				return AbstractRandomAccess.this.read(b, off, len);
			}

			@Override
			public synchronized void reset() throws IOException {
				if (markedOffset == -1) {
					throw new IOException("no mark"); //$NON-NLS-1$
				}
				seek(markedOffset);
			}

			@Override
			public long skip(long n) throws IOException {
				// Negative n or a skip past the end is clamped. Example: length 10, offset 8, n 5
				// skips 2.
				long skip = Math.max(0, Math.min(n, getLength() - getOffset()));
				seekBy(skip);
				return skip;
			}
		};
	}

	@Override
	public OutputStream asOutputStream() {
		return new OutputStream() {
			@Override
			public void close() throws IOException {
				// the random access stays open
			}

			@Override
			public void flush() throws IOException {
				AbstractRandomAccess.this.flush();
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				AbstractRandomAccess.this.write(b, off, len);
			}

			@Override
			public void write(int b) throws IOException {
				AbstractRandomAccess.this.write(b);
			}
		};
	}

	@Override
	public void mark() throws IOException {
		marks.push(getOffset());
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public void reset() throws IOException {
		// Each reset uses up one mark; with none left it goes to offset 0 instead of failing.
		Long offset = marks.poll();
		if (offset == null) {
			seek(0);
		} else {
			seek(offset);
		}
	}

	@Override
	public void seekBy(long delta) throws IOException {
		// Relative move; a negative delta moves backwards.
		seek(getOffset() + delta);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
}
