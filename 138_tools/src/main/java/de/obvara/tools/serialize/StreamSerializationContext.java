package de.obvara.tools.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A {@link SerializationContext} with an input or output stream.
 */
public class StreamSerializationContext extends SerializationContext {

	private final InputStream inputStream;

	private final OutputStream outputStream;

	/**
	 * A context writing to memory, see {@link #getBytes()}.
	 */
	public StreamSerializationContext() {
		// The in-memory buffer is what getBytes returns; the input stream is null.
		this(null, new ByteArrayOutputStream());
	}

	/**
	 * A context reading from {@code is}.
	 * 
	 * @param is
	 */
	public StreamSerializationContext(InputStream is) {
		// A reading context; getOutputStream returns null.
		this(is, null);
	}

	protected StreamSerializationContext(InputStream is, OutputStream os) {
		super();
		this.inputStream = is;
		this.outputStream = os;
	}

	/**
	 * A context writing to {@code os}.
	 * 
	 * @param os
	 */
	public StreamSerializationContext(OutputStream os) {
		this(null, os);
	}

	/**
	 * A context reading the UTF-8 bytes of {@code value}.
	 * 
	 * @param value
	 */
	public StreamSerializationContext(String value) {
		// UTF-8 matches the encoding BONTools reads.
		this(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)),
				null);
	}

	/**
	 * The bytes written to a context created without output stream.
	 * 
	 * @return The bytes written
	 */
	public byte[] getBytes() {
		// Works for the no-argument constructor or any ByteArrayOutputStream passed in; each call
		// returns a new array of all bytes written so far.
		if (outputStream instanceof ByteArrayOutputStream) {
			return ((ByteArrayOutputStream) outputStream).toByteArray();
		}
		throw new IllegalStateException("context does not write to memory"); //$NON-NLS-1$
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}
}
