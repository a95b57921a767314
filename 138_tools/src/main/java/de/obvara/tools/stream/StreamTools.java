package de.obvara.tools.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Helpers for reading, copying and closing streams.
 */
public class StreamTools {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Close {@code closeable}, ignoring null and any exception.
	 * 
	 * @param closeable
	 */
	public static void close(AutoCloseable closeable) {
		// Null is ignored.
		if (closeable == null) {
			return;
		}
		// Catches Exception, so runtime exceptions from close are swallowed as well.
		try {
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Copy all bytes from {@code is} to {@code os}; neither stream is closed.
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		// Loops until end of stream. Neither stream is flushed or closed here.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	/**
	 * Copy all bytes from {@code is} to {@code os} and close both streams.
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		copyStream(is, true, os, true);
	}

	/**
	 * Copy all bytes from {@code is} to {@code os}, closing the streams as
	 * requested, also when the copy fails.
	 * 
	 * @param is
	 * @param closeInput
	 * @param os
	 * @param closeOutput
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, boolean closeInput,
			OutputStream os, boolean closeOutput) throws IOException {
		try {
			copy(is, os);
			// On success the output is closed directly, not through close(os), so a failing close
			// reaches the caller. Otherwise it is flushed so the caller sees every byte.
			if (closeOutput) {
				os.close();
			} else {
				os.flush();
			}
		} finally {
			// Quiet closing in finally keeps an exception from the copy from being replaced by one
			// from close. Closeable makes the second close of os after success a no-op.
			if (closeInput) {
				close(is);
			}
			if (closeOutput) {
				close(os);
			}
		}
	}

	/**
	 * All remaining bytes of {@code is}; the stream is closed.
	 * 
	 * @param is
	 * @return The bytes read
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		// Same as toByteArray, including null for a null stream.
		return toByteArray(is);
	}

	/**
	 * All remaining characters of {@code is} decoded with {@code charset}
	 * (the platform charset if null); the stream is closed.
	 * 
	 * @param is
	 * @param charset
	 * @return The string read
	 * @throws IOException
	 */
	public static String getString(InputStream is, Charset charset)
			throws IOException {
		return toString(is, charset);
	}

	/**
	 * All remaining characters of {@code is} decoded with the charset named
	 * {@code charsetName} (the platform charset if null); the stream is
	 * closed.
	 * 
	 * @param is
	 * @param charsetName
	 * @return The string read
	 * @throws IOException
	 */
	public static String getString(InputStream is, String charsetName)
			throws IOException {
		return toString(is, charsetName);
	}

	/**
	 * Reset {@code is} to its mark, ignoring any failure.
	 * 
	 * @param is
	 */
	public static void reset(InputStream is) {
		// reset throws IOException when no mark is set or marking is unsupported; that case is
		// ignored.
		if (is == null) {
			return;
		}
		try {
			is.reset();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * All remaining bytes of {@code is}; the stream is closed.
	 * 
	 * @param is
	 * @return The bytes read
	 * @throws IOException
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		// A null stream gives null, not an empty array.
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copy(is, os);
			return os.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			close(is);
		}
	}

	/**
	 * All remaining characters of {@code is} decoded with {@code charset}
	 * (the platform charset if null); the stream is closed.
	 * 
	 * @param is
	 * @param charset
	 * @return The string read
	 * @throws IOException
	 */
	public static String toString(InputStream is, Charset charset)
			throws IOException {
		if (is == null) {
			return null;
		}
		if (charset == null) {
			// The default charset depends on the platform, so the same bytes may decode
			// differently on other machines.
			charset = Charset.defaultCharset();
		}
		// Closing the InputStreamReader in toString(Reader) also closes is.
		return toString(new InputStreamReader(is, charset));
	}

	/**
	 * All remaining characters of {@code is} decoded with the charset named
	 * {@code charsetName} (the platform charset if null); the stream is
	 * closed.
	 * 
	 * @param is
	 * @param charsetName
	 * @return The string read
	 * @throws IOException
	 */
	public static String toString(InputStream is, String charsetName)
			throws IOException {
		// Charset.forName throws an unchecked exception for unknown or illegal names. That happens
		// before the stream is read, and it is then left open.
		return toString(is, charsetName == null ? null : Charset
				.forName(charsetName));
	}

	/**
	 * All remaining characters of {@code reader}; the reader is closed.
	 * 
	 * @param reader
	 * @return The string read
	 * @throws IOException
	 */
	public static String toString(Reader reader) throws IOException {
		if (reader == null) {
			return null;
		}
		try {
			StringWriter writer = new StringWriter();
			char[] buffer = new char[BUFFER_SIZE];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, count);
			}
			return writer.toString();
		} finally {
			close(reader);
		}
	}

	private StreamTools() {
		super();
	}
}
