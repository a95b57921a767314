// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

import de.obvara.nativec.NativeStructMeta;

/**
 * A native array of structures of one type.
 */
public class NativeArray {

	/**
	 * An array of <code>length</code> new structures of the type <code>meta</code> describes.
	 */
	public static NativeArray create(NativeStructMeta<?> meta, int length) {
		Object[] elements = new Object[length];
		for (int i = 0; i < length; i++) {
			elements[i] = meta.newInstance();
		}
		return new NativeArray(meta, elements);
	}

	private final Object[] elements;

	private final NativeStructMeta<?> meta;

	protected NativeArray(NativeStructMeta<?> meta, Object[] elements) {
		this.meta = meta;
		this.elements = elements;
	}

	public int getLength() {
		return elements.length;
	}

	public NativeStructMeta<?> getMeta() {
		return meta;
	}

	/**
	 * The structure at <code>index</code>.
	 */
	public Object getNativeObject(int index) {
		return elements[index];
	}
}
