package de.obvara.tools.reader;

import java.io.IOException;
import java.io.Reader;

/**
 * A {@link Reader} that passes the text outside of tags (for example
 * "&lt;% ... %&gt;") and hands the content of each tag to an
 * {@link IDirectTagHandler} while reading. With escaping on, a start marker
 * preceded by "\" is read as text.
 */
public class DirectTagReader extends Reader implements ILocationProvider {

	private final Reader in;

	private final IDirectTagHandler handler;

	private final Object token;

	private final boolean escape;

	private String startTag = "<%"; //$NON-NLS-1$

	private String endTag = "%>"; //$NON-NLS-1$

	/**
	 * Text that read() returns before taking more input: the result of a tag, or an escaped start
	 * marker. It is never scanned for markers again.
	 */
	private final StringBuilder pending = new StringBuilder();

	private int line = 1;

	private int column = 1;

	/**
	 * Characters already taken from in by peek but not yet consumed. next() takes them first, so
	 * line and column count only consumed characters.
	 */
	private final StringBuilder lookahead = new StringBuilder();

	public DirectTagReader(Reader in, IDirectTagHandler handler, Object token,
			boolean escape) {
		super();
		this.in = in;
		this.handler = handler;
		this.token = token;
		this.escape = escape;
		// If the input already tracks its position, the handler gets positions from it instead of
		// from this reader.
		if (handler != null) {
			handler.setLocationProvider(in instanceof ILocationProvider ? (ILocationProvider) in
					: this);
		}
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public int getColumn() {
		return column;
	}

	public String getEndTag() {
		return endTag;
	}

	@Override
	public int getLine() {
		return line;
	}

	public String getStartTag() {
		return startTag;
	}

	/**
	 * The next character of the input, taken from the lookahead first.
	 */
	private int next() throws IOException {
		int c;
		if (lookahead.length() > 0) {
			c = lookahead.charAt(0);
			lookahead.deleteCharAt(0);
		} else {
			c = in.read();
		}
		// A newline moves to column 1 of the next line. End of input changes nothing.
		if (c == '\n') {
			line++;
			column = 1;
		} else if (c != -1) {
			column++;
		}
		return c;
	}

	/**
	 * true if the input continues with {@code marker} (whose first character
	 * was read as {@code first}); the characters are consumed only then.
	 */
	private boolean matches(int first, String marker) throws IOException {
		// An empty marker never matches.
		if (marker.isEmpty() || first != marker.charAt(0)) {
			return false;
		}
		StringBuilder read = new StringBuilder();
		for (int i = 1; i < marker.length(); i++) {
			int c = peek(read.length());
			if (c != marker.charAt(i)) {
				return false;
			}
			read.append((char) c);
		}
		// The characters are consumed only after the whole marker was checked, so a partial match
		// leaves them to be read as text. For example, with start "<%" and input "<a", the '<' is
		// returned and 'a' stays in lookahead.
		for (int i = 1; i < marker.length(); i++) {
			next();
		}
		return true;
	}

	private int peek(int index) throws IOException {
		while (lookahead.length() <= index) {
			int c = in.read();
			if (c == -1) {
				return -1;
			}
			lookahead.append((char) c);
		}
		return lookahead.charAt(index);
	}

	@Override
	public int read() throws IOException {
		while (true) {
			if (pending.length() > 0) {
				char c = pending.charAt(0);
				pending.deleteCharAt(0);
				return c;
			}
			int c = next();
			if (c == -1) {
				return -1;
			}
			// "\<%" is read as the text "<%" and the backslash is dropped. The marker goes to
			// pending, so it is not taken as a tag.
			if (escape && c == '\\' && peek(0) == startTag.charAt(0)
					&& matchesAhead(startTag)) {
				for (int i = 0; i < startTag.length(); i++) {
					pending.append((char) next());
				}
				continue;
			}
			if (matches(c, startTag)) {
				readTag();
				continue;
			}
			return c;
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int count = 0;
		while (count < len) {
			int c = read();
			if (c == -1) {
				break;
			}
			cbuf[off + count++] = (char) c;
			// deliver what is there without waiting for more input
			if (pending.length() == 0 && lookahead.length() == 0 && !in.ready()) {
				break;
			}
		}
		// -1 only if nothing was read at all.
		return count == 0 ? -1 : count;
	}

	private boolean matchesAhead(String marker) throws IOException {
		for (int i = 0; i < marker.length(); i++) {
			if (peek(i) != marker.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private void readTag() throws IOException {
		if (handler != null) {
			handler.startTag();
		}
		StringBuilder tag = new StringBuilder();
		while (true) {
			int c = next();
			if (c == -1) {
				// End of input inside a tag fails instead of returning the partial tag as text.
				throw new IOException("unterminated tag at line " + line); //$NON-NLS-1$
			}
			if (matches(c, endTag)) {
				break;
			}
			tag.append((char) c);
		}
		if (handler != null) {
			Object result = handler.endTag(tag.toString(), token);
			if (result != null) {
				// The result is read in place of the tag. A null result removes the tag from the
				// text.
				pending.append(String.valueOf(result));
			}
		}
	}

	public void setEndTag(String endTag) {
		this.endTag = endTag;
	}

	public void setStartTag(String startTag) {
		this.startTag = startTag;
	}
}
