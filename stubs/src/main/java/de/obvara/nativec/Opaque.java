// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * A Java object for a native pointer whose structure Java does not know; it is only passed back to
 * native code.
 */
public class Opaque extends PseudoObject<NativeVoid> {

	public Opaque(NativeVoid nativeObject) {
		super(nativeObject);
	}
}
