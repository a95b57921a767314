package de.obvara.pdfium;

import de.obvara.nativec.Opaque;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeVoid;

public class FontObject extends Opaque {

	private String face;

	public FontObject(String face) {
		// The one-byte allocation only gives this font a unique native address, which is the key
		// PDFium passes back to identify it.
		super(NativeVoid.META.createNative(NativeInterface.get().allocate(1)));
		this.face = face;
	}

	/**
	 * Returns a font face (Arial).
	 * 
	 * @return a font face (Arial).
	 */
	public String getFace() {
		return face;
	}
}
