package de.obvara.tools.serialize;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes BON, the text encoding of primitive values used between
 * the obvara components: null "n", booleans "t"/"f", integers "i123;", longs
 * "l123;", other numbers "d1.5;", dates "D&lt;millis&gt;;", strings
 * "s&lt;length&gt;:&lt;chars&gt;", byte arrays "b&lt;length&gt;:&lt;base64&gt;", locators
 * "L" followed by name and content, lists "[...]" and maps "{key value
 * ...}". Other objects are written by their string form; {@link IArgs} as
 * map or list.
 */
public class BONTools {

	/**
	 * The value encoded in the UTF-8 bytes {@code bytes}.
	 * 
	 * @param bytes
	 * @return The value
	 * @throws IOException
	 */
	public static Object deserialize(byte[] bytes) throws IOException {
		return deserialize(new ByteArrayInputStream(bytes));
	}

	/**
	 * The value encoded in the UTF-8 stream {@code is}.
	 * 
	 * @param is
	 * @return The value
	 * @throws IOException
	 */
	public static Object deserialize(InputStream is) throws IOException {
		// The decoding reader may read ahead of the value, so the stream position afterwards need
		// not be right after it.
		PushbackReader reader = new PushbackReader(new InputStreamReader(is,
				StandardCharsets.UTF_8));
		// An empty input gives null without error, while input that ends inside a value raises
		// EOFException.
		int c = reader.read();
		if (c == -1) {
			return null;
		}
		// The pushback buffer holds one char, so only one char may be unread before the next read.
		reader.unread(c);
		return read(reader);
	}

	/**
	 * The value encoded in {@code text}.
	 * 
	 * @param text
	 * @return The value
	 * @throws IOException
	 */
	public static Object deserialize(String text) throws IOException {
		return deserialize(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Object read(PushbackReader reader) throws IOException {
		int c = reader.read();
		switch (c) {
		case -1:
			throw new EOFException("unexpected end of BON data"); //$NON-NLS-1$
		case 'n':
			return null;
		case 't':
			return Boolean.TRUE;
		case 'f':
			return Boolean.FALSE;
		case 'i':
			// Malformed numbers throw NumberFormatException, not IOException.
			return Integer.valueOf(readUntil(reader, ';'));
		case 'l':
			return Long.valueOf(readUntil(reader, ';'));
		case 'd':
			return Double.valueOf(readUntil(reader, ';'));
		case 'D':
			return new Date(Long.parseLong(readUntil(reader, ';')));
		case 's':
			return readCounted(reader);
		case 'b':
			// The count is the length of the base64 text, not of the decoded bytes; e.g. 3 bytes
			// are written as "b4:" followed by 4 base64 chars.
			return Base64.getDecoder().decode(readCounted(reader));
		case 'L': {
			Object name = read(reader);
			Object content = read(reader);
			// Mirrors write: the name as a string value, then the content as a byte array value;
			// other value types throw ClassCastException.
			return new ByteArrayLocator((byte[]) content, (String) name);
		}
		case '[': {
			List<Object> list = new ArrayList<>();
			while (true) {
				int next = reader.read();
				if (next == ']') {
					return list;
				}
				if (next == -1) {
					throw new EOFException("unexpected end of BON data"); //$NON-NLS-1$
				}
				// The peeked char is the type char of the next element, so it goes back before
				// read.
				reader.unread(next);
				list.add(read(reader));
			}
		}
		case '{': {
			Map<String, Object> map = new LinkedHashMap<>();
			while (true) {
				int next = reader.read();
				if (next == '}') {
					return map;
				}
				if (next == -1) {
					throw new EOFException("unexpected end of BON data"); //$NON-NLS-1$
				}
				reader.unread(next);
				Object key = read(reader);
				// Any value is accepted as key and turned into a string; for a duplicate key the
				// later value wins and keeps the first position.
				map.put(String.valueOf(key), read(reader));
			}
		}
		default:
			// Also reached for whitespace: BON has no separators between values.
			throw new IOException("invalid BON data at '" + (char) c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static String readCounted(Reader reader) throws IOException {
		// The length counts UTF-16 chars, matching String.length() in writeCounted, e.g.
		// "s5:hello".
		int length = Integer.parseInt(readUntil(reader, ':'));
		char[] chars = new char[length];
		int offset = 0;
		while (offset < length) {
			// A read may return fewer chars than asked, so it loops until the count is reached.
			int count = reader.read(chars, offset, length - offset);
			if (count == -1) {
				throw new EOFException("unexpected end of BON data"); //$NON-NLS-1$
			}
			offset += count;
		}
		return new String(chars);
	}

	private static String readUntil(Reader reader, char end) throws IOException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			int c = reader.read();
			if (c == -1) {
				throw new EOFException("unexpected end of BON data"); //$NON-NLS-1$
			}
			if (c == end) {
				return sb.toString();
			}
			// No escaping: the terminator never occurs in the number texts that write produces.
			sb.append((char) c);
		}
	}

	/**
	 * Write {@code value} as UTF-8 BON to {@code os}.
	 * 
	 * @param value
	 * @param os
	 * @throws IOException
	 */
	public static void serialize(Object value, OutputStream os)
			throws IOException {
		Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		write(value, writer);
		// Flushed but not closed, so os stays open for further values.
		writer.flush();
	}

	/**
	 * The BON text of {@code value}.
	 * 
	 * @param value
	 * @return The BON text
	 * @throws IOException
	 */
	public static String serializeString(Object value) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serialize(value, os);
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void write(Object value, Writer writer) throws IOException {
		if (value == null) {
			writer.write('n');
		} else if (value instanceof Boolean) {
			writer.write(((Boolean) value) ? 't' : 'f');
		} else if (value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			writer.write('i');
			// Short and Byte are widened and read back as Integer.
			writer.write(String.valueOf(((Number) value).intValue()));
			writer.write(';');
		} else if (value instanceof Long) {
			writer.write('l');
			writer.write(String.valueOf(value));
			writer.write(';');
		} else if (value instanceof Number) {
			writer.write('d');
			// Float, BigDecimal, BigInteger and others are read back as Double, e.g. the Float
			// 0.1f is written "d0.10000000149011612;".
			writer.write(String.valueOf(((Number) value).doubleValue()));
			writer.write(';');
		} else if (value instanceof Date) {
			writer.write('D');
			writer.write(String.valueOf(((Date) value).getTime()));
			writer.write(';');
		} else if (value instanceof byte[]) {
			// Checked before the generic array case, so byte arrays become base64 and not lists of
			// numbers.
			writeCounted('b', Base64.getEncoder().encodeToString((byte[]) value),
					writer);
		} else if (value instanceof ILocator) {
			ILocator locator = (ILocator) value;
			writer.write('L');
			// Name and bytes follow as nested values, e.g. "Ls5:a.txt" then the "b" value of the
			// content.
			write(locator.getTypedName(), writer);
			write(LocatorTools.getBytes(locator), writer);
		} else if (value instanceof IArgs) {
			// IArgs are written as plain maps or lists and read back as those, not as IArgs.
			write(ArgTools.toJavaDeep((IArgs) value), writer);
		} else if (value instanceof Map) {
			writer.write('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys are always written as strings; a null key becomes the text "null", written
				// "s4:null".
				write(String.valueOf(entry.getKey()), writer);
				write(entry.getValue(), writer);
			}
			writer.write('}');
		} else if (value instanceof Collection) {
			writer.write('[');
			for (Object element : (Collection<?>) value) {
				write(element, writer);
			}
			writer.write(']');
		} else if (value.getClass().isArray()) {
			writer.write('[');
			for (int i = 0; i < Array.getLength(value); i++) {
				write(Array.get(value, i), writer);
			}
			writer.write(']');
		} else {
			// Any other object is written by its string form and read back as a String.
			writeCounted('s', String.valueOf(value), writer);
		}
	}

	private static void writeCounted(char type, String text, Writer writer)
			throws IOException {
		writer.write(type);
		// The count is in UTF-16 chars, not bytes: "ä" is written "s1:ä" although it takes two
		// UTF-8 bytes.
		writer.write(String.valueOf(text.length()));
		writer.write(':');
		writer.write(text);
	}

	private BONTools() {
		super();
	}
}
