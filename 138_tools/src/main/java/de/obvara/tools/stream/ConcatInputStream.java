package de.obvara.tools.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An {@link InputStream} that reads its inputs one after the other.
 */
public class ConcatInputStream extends InputStream {

	private final Deque<InputStream> inputs = new ArrayDeque<>();

	public ConcatInputStream() {
		super();
	}

	/**
	 * Append {@code input} to the inputs to read.
	 * 
	 * @param input
	 */
	public void addInput(InputStream input) {
		inputs.add(input);
	}

	@Override
	public int available() throws IOException {
		// Only the current input is asked. 0 does not mean the whole stream has ended.
		InputStream current = inputs.peek();
		return current == null ? 0 : current.available();
	}

	@Override
	public void close() throws IOException {
		IOException failure = null;
		// Every remaining input is closed even if one fails. The first failure is thrown after all
		// are closed.
		while (!inputs.isEmpty()) {
			try {
				inputs.poll().close();
			} catch (IOException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	public int read() throws IOException {
		while (!inputs.isEmpty()) {
			int result = inputs.peek().read();
			if (result != -1) {
				return result;
			}
			// An exhausted input is removed and closed at once, so the next read goes to the
			// following input.
			inputs.poll().close();
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length read returns 0, as InputStream requires, without touching any input.
		if (len == 0) {
			return 0;
		}
		while (!inputs.isEmpty()) {
			int count = inputs.peek().read(b, off, len);
			if (count > 0) {
				return count;
			}
			// A count of 0 leaves the input in place and reads it again.
			if (count == -1) {
				inputs.poll().close();
			}
		}
		return -1;
	}
}
