package de.obvara.pdf.content;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A content stream operator, such as "re" or "Tj". Operators are shared instances per name.
 */
public class CSOperator {

	private static final Map<String, CSOperator> OPERATORS = new ConcurrentHashMap<String, CSOperator>();

	/**
	 * The shared operator named <code>name</code>.
	 *
	 * @param name the operator name
	 * @return the operator
	 */
	public static CSOperator create(String name) {
		// computeIfAbsent on a ConcurrentHashMap gives at most one instance per name, even across
		// threads. Entries are never removed, so the table only grows.
		return OPERATORS.computeIfAbsent(name, CSOperator::new);
	}

	/**
	 * The shared operator named by <code>bytes</code> (ISO-8859-1).
	 *
	 * @param bytes the operator name bytes
	 * @return the operator
	 */
	public static CSOperator create(byte[] bytes) {
		// ISO-8859-1 maps each byte to one char and back, so getBytes returns the same bytes.
		return create(new String(bytes, StandardCharsets.ISO_8859_1));
	}

	private final String name;

	private final byte[] bytes;

	protected CSOperator(String name) {
		this.name = name;
		this.bytes = name.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof CSOperator && name.equals(((CSOperator) obj).name);
	}

	/**
	 * @return the operator name as bytes
	 */
	public byte[] getBytes() {
		// A copy, so callers cannot alter the bytes of the shared instance.
		return bytes.clone();
	}

	/**
	 * @return the operator name
	 */
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
