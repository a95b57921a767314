package de.obvara.tools.string;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import de.obvara.tools.hex.HexTools;

/**
 * Prints object structures as indented, human readable text.
 * <p>
 * An {@link IPrettyPrintable} is printed as its class name followed by its members in braces.
 * While its members are printed, an {@link IPrettyPrinterPrimitive} gets the first chance to print
 * each value.
 */
public class PrettyPrinter {

	private final StringBuilder buffer = new StringBuilder();

	private String indent = "  ";

	private int level;

	/**
	 * Primitives of enclosing printables, innermost first: push puts it at the head, and iteration
	 * starts there.
	 */
	private final Deque<IPrettyPrinterPrimitive> primitives = new ArrayDeque<IPrettyPrinterPrimitive>();

	/**
	 * Identity map of the containers and printables being printed. Cycles are caught without
	 * relying on their equals or hashCode.
	 */
	private final Map<Object, Object> printing = new IdentityHashMap<Object, Object>();

	public PrettyPrinter() {
		super();
	}

	/**
	 * Append a member line "<code>name</code> = <code>value</code>", with <code>comment</code> if
	 * not null.
	 */
	public void appendMember(final String name, final Object value, final String comment) {
		newLine();
		buffer.append(name).append(" = ");
		appendValue(value);
		if (comment != null) {
			buffer.append(" // ").append(comment);
		}
	}

	/**
	 * Append each element of <code>values</code> as a member "<code>name</code>[index]".
	 */
	public void appendMembers(final String name, final Iterable<?> values) {
		if (values == null) {
			// A null list prints one "name = null" line rather than nothing.
			appendMember(name, null, null);
			return;
		}
		int index = 0;
		for (Object value : values) {
			// Indices start at 0, so the lines read "items[0]", "items[1]", and so on.
			appendMember(name + "[" + index + "]", value, null);
			index++;
		}
	}

	/**
	 * Append <code>string</code> as it is.
	 */
	public void appendString(final String string) {
		buffer.append(string);
	}

	/**
	 * Append <code>value</code>: printable objects with their members, collections, maps and
	 * arrays with their elements, byte arrays in hex, anything else by its string.
	 */
	public void appendValue(final Object value) {
		if (value == null) {
			buffer.append("null");
			return;
		}
		for (IPrettyPrinterPrimitive primitive : primitives) {
			// A primitive is never asked about itself. The first primitive that prints the value
			// ends the search.
			if (primitive != value && primitive.toString(this, value)) {
				return;
			}
		}
		// Strings and byte arrays are never marked as printing, so they are always printed in
		// full, even when repeated.
		if (value instanceof CharSequence) {
			buffer.append(value);
		} else if (value instanceof byte[]) {
			buffer.append(HexTools.bytesToHexString((byte[]) value));
		} else if (printing.containsKey(value)) {
			buffer.append("<").append(value.getClass().getSimpleName()).append(" printed above>");
		} else if (value instanceof IPrettyPrintable) {
			appendPrintable((IPrettyPrintable) value);
		} else if (value instanceof Map) {
			appendElements(value, "{", "}", ((Map<?, ?>) value).entrySet().iterator(), true);
		} else if (value instanceof Collection) {
			appendElements(value, "[", "]", ((Collection<?>) value).iterator(), false);
		} else if (value.getClass().isArray()) {
			appendArray(value);
		} else {
			buffer.append(value);
		}
	}

	protected void appendArray(final Object array) {
		final int length = Array.getLength(array);
		// Array.get boxes primitive elements, so int[] and Object[] share one element path. byte[]
		// was handled before this point.
		Iterator<Object> it = new Iterator<Object>() {
			private int index;

			@Override
			public boolean hasNext() {
				return index < length;
			}

			@Override
			public Object next() {
				return Array.get(array, index++);
			}
		};
		appendElements(array, "[", "]", it, false);
	}

	protected void appendElements(final Object owner, final String open, final String close, final Iterator<?> it,
			final boolean entries) {
		// Empty containers print as "[]" or "{}" on one line and are not marked.
		if (!it.hasNext()) {
			buffer.append(open).append(close);
			return;
		}
		// Marked before the elements, so an element that refers back to its owner prints the
		// placeholder.
		printing.put(owner, owner);
		buffer.append(open);
		level++;
		while (it.hasNext()) {
			Object element = it.next();
			newLine();
			if (entries) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
				appendValue(entry.getKey());
				buffer.append(" = ");
				appendValue(entry.getValue());
			} else {
				appendValue(element);
			}
		}
		level--;
		newLine();
		buffer.append(close);
		// Unmarked afterwards, so the same object in a sibling position is printed in full; only
		// real cycles get the placeholder.
		printing.remove(owner);
	}

	protected void appendPrintable(final IPrettyPrintable printable) {
		printing.put(printable, printable);
		boolean primitive = printable instanceof IPrettyPrinterPrimitive;
		if (primitive) {
			primitives.push((IPrettyPrinterPrimitive) printable);
		}
		// Remembers where this printable starts, so an inline result can be rewritten onto one
		// line.
		int mark = buffer.length();
		buffer.append(printable.getClass().getSimpleName()).append(" {");
		int start = buffer.length();
		level++;
		// The finally restores the level, the primitive stack and the printing mark even if a
		// member throws.
		try {
			printable.toString(this);
		} finally {
			level--;
			if (primitive) {
				primitives.pop();
			}
			printing.remove(printable);
		}
		// No line break after the opening brace means no member lines were added. Members appended
		// with appendString(" 1, 2 ") give "Point {1, 2}".
		if (buffer.indexOf("\n", start) < 0) {
			// members printed inline (no member lines): keep it on one line
			String inline = buffer.substring(start);
			buffer.setLength(mark);
			buffer.append(printable.getClass().getSimpleName()).append(" {").append(inline.trim()).append("}");
			return;
		}
		// The level has already been decreased, so the closing brace lines up with the opening
		// line.
		newLine();
		buffer.append("}");
	}

	/**
	 * The text printed so far.
	 */
	public String getString() {
		return buffer.toString();
	}

	/**
	 * Set the string used for one level of indentation.
	 */
	public void setIndent(final String indent) {
		this.indent = indent;
	}

	/**
	 * One indent per level, so level 2 with the default indent gives four spaces.
	 */
	protected void newLine() {
		buffer.append('\n');
		for (int i = 0; i < level; i++) {
			buffer.append(indent);
		}
	}

	/**
	 * Print <code>value</code> and return the text.
	 */
	public String toString(final Object value) {
		// Earlier text is discarded; the result holds only value.
		buffer.setLength(0);
		level = 0;
		appendValue(value);
		return buffer.toString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
