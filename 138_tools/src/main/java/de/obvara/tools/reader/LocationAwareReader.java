package de.obvara.tools.reader;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A {@link Reader} that knows the line and column of the next character.
 */
public class LocationAwareReader extends FilterReader implements
		ILocationProvider {

	private int line = 1;

	private int column = 1;

	public LocationAwareReader(Reader in) {
		super(in);
	}

	private void count(int c) {
		if (c == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
	}

	@Override
	public int getColumn() {
		return column;
	}

	@Override
	public int getLine() {
		return line;
	}

	/**
	 * A reset would rewind the input but not line and column, so mark is not offered.
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		if (c != -1) {
			count(c);
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// At the end count is -1 and nothing is counted.
		int count = super.read(cbuf, off, len);
		for (int i = 0; i < count; i++) {
			count(cbuf[off + i]);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1) {
			skipped++;
		}
		return skipped;
	}
}
