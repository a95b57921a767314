package de.obvara.tools.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} that copies all bytes read from another stream to a
 * log {@link OutputStream}.
 */
public class LogInputStream extends FilterInputStream {

	private final OutputStream log;

	public LogInputStream(InputStream in, OutputStream log) {
		super(in);
		this.log = log;
	}

	public OutputStream getLog() {
		return log;
	}

	@Override
	public boolean markSupported() {
		// After a reset, bytes read again would be logged again, so marking is refused.
		return false;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		if (result != -1) {
			log.write(result);
		}
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = super.read(b, off, len);
		if (count > 0) {
			log.write(b, off, count);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips by reading rather than delegating, so skipped bytes still reach the log. For n of
		// 0 or less, nothing is read.
		long skipped = 0;
		byte[] buffer = new byte[4096];
		while (skipped < n) {
			// The minimum is at most 4096, so the int cast cannot overflow.
			int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (count == -1) {
				break;
			}
			skipped += count;
		}
		return skipped;
	}
}
