package de.obvara.pdf.cos;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A PDF name object. Names made by {@link #constant(String)} are interned
 * and shared; equal names are equal by their bytes.
 */
public class COSName extends COSPrimitiveObject implements Comparable<COSName> {

	/**
	 * A concurrent map, so constant() can be called from several threads.
	 */
	private static final Map<String, COSName> CONSTANTS = new ConcurrentHashMap<String, COSName>();

	/**
	 * The interned constant name with this (UTF-8) text.
	 *
	 * @param name the name text without "/"
	 * @return the shared name
	 */
	public static COSName constant(String name) {
		COSName result = CONSTANTS.get(name);
		// Two threads may both build a name. putIfAbsent keeps the first one stored and both
		// return it, so a constant stays one shared instance.
		if (result == null) {
			result = new COSName(name.getBytes(StandardCharsets.UTF_8), true);
			COSName old = CONSTANTS.putIfAbsent(name, result);
			if (old != null) {
				result = old;
			}
		}
		return result;
	}

	/**
	 * A new name with this (UTF-8) text.
	 */
	public static COSName create(String name) {
		return new COSName(name.getBytes(StandardCharsets.UTF_8), false);
	}

	/**
	 * A new name from its raw bytes.
	 */
	public static COSName create(byte[] bytes) {
		// Cloned so later changes to the caller's array can't alter this name or its hash.
		return new COSName(bytes.clone(), false);
	}

	private byte[] bytes;

	private final boolean constant;

	private String string;

	protected COSName(byte[] bytes, boolean constant) {
		this.bytes = bytes;
		this.constant = constant;
	}

	@Override
	public COSObject beIndirect() {
		if (constant) {
			throw new COSRuntimeException("a name constant can't be indirect"); //$NON-NLS-1$
		}
		return super.beIndirect();
	}

	@Override
	public COSName asName() {
		return this;
	}

	/**
	 * This is the internal array, not a copy; writing into it changes equals and hashCode.
	 */
	public byte[] byteValue() {
		return bytes;
	}

	@Override
	public int compareTo(COSName o) {
		// Orders by the UTF-8 decoded text, while equals compares the bytes.
		return stringValue().compareTo(o.stringValue());
	}

	@Override
	protected COSObject copyBasic() {
		// The copy is never a constant, so it may become indirect.
		return new COSName(bytes, false);
	}

	@Override
	public COSObject copyShallow() {
		if (isConstant() && !isIndirect()) {
			return this;
		}
		return super.copyShallow();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof COSName)) {
			return false;
		}
		return java.util.Arrays.equals(bytes, ((COSName) obj).bytes);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(bytes);
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public String stringValue() {
		if (string == null) {
			// Decoded once and cached; basicRestoreState clears the cache when the bytes are
			// replaced.
			string = new String(bytes, StandardCharsets.UTF_8);
		}
		return string;
	}

	@Override
	public Object toJava() {
		return stringValue();
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		bytes = ((COSName) state).bytes;
		string = null;
	}

	@Override
	public String toString() {
		return "/" + stringValue(); //$NON-NLS-1$
	}
}
