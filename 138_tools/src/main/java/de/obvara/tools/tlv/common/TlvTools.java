package de.obvara.tools.tlv.common;

/**
 * Helpers for reading the values of {@link TlvElement} instances.
 */
public class TlvTools {

	/**
	 * The value of {@code element} as signed big endian integer.
	 * 
	 * @param element
	 * @return The integer
	 */
	public static int asInt(TlvElement element) {
		int length = element.getLength();
		if (length == 0) {
			return 0;
		}
		// getValueAt answers a signed byte, so the first byte carries the sign: ff 01 gives -255,
		// 00 ff gives 255.
		int result = element.getValueAt(0);
		for (int i = 1; i < length; i++) {
			result = (result << 8) | (element.getValueAt(i) & 0xff);
		}
		return result;
	}

	/**
	 * The value of {@code element} as unsigned big endian integer.
	 * 
	 * @param element
	 * @return The integer
	 */
	public static int asUnsignedInt(TlvElement element) {
		int result = 0;
		for (int i = 0; i < element.getLength(); i++) {
			// Every byte is masked: ff 01 gives 65281. With more than four bytes only the last
			// four remain.
			result = (result << 8) | (element.getValueAt(i) & 0xff);
		}
		return result;
	}

	private TlvTools() {
		super();
	}
}
