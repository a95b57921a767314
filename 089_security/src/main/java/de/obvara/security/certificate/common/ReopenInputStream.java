/*
 * Wraps a stream so that everything read from it is recorded in memory, and can hand out a new
 * stream that starts over from the first byte. The new stream replays the recorded bytes and then
 * continues with the unread remainder. Reads go through the recording stream, and close goes to
 * the wrapped input.
 */
package de.obvara.security.certificate.common;

import de.obvara.tools.stream.ConcatInputStream;
import de.obvara.tools.stream.LogInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReopenInputStream extends InputStream {
	/**
	 * Kept only so that close can reach the underlying stream directly.
	 */
	private final InputStream input;

	private final InputStream active;

	private final ByteArrayOutputStream bos;

	public ReopenInputStream(InputStream input) {
		super();
		this.input = input;
		this.bos = new ByteArrayOutputStream();
		// Each read passes through this recorder, which appends the bytes to bos.
		this.active = new LogInputStream(input, bos);
	}

	@Override
	public void close() throws IOException {
		super.close();
		input.close();
	}

	@Override
	public int read() throws IOException {
		return active.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return active.read(b, off, len);
	}

	/**
	 * The result first replays every byte read so far and then continues from the current
	 * position. Reading from it also extends the recording, because it goes through the same
	 * recorder.
	 */
	public InputStream rewind() {
		ConcatInputStream concatIS = new ConcatInputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		concatIS.addInput(bis);
		concatIS.addInput(active);
		return concatIS;
	}

}
