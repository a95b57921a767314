package de.obvara.security.smartcard.cardterminal;

import java.util.Map;
import java.util.TreeMap;

/**
 * The PC/SC part 10 feature list of a card terminal (answer to CM_IOCTL_GET_FEATURE_REQUEST):
 * a sequence of tag, length 4, control code (big endian). A missing feature gives control code 0.
 */
public class FeatureList {

	public static final int FEATURE_VERIFY_PIN_START = 0x01;

	public static final int FEATURE_VERIFY_PIN_FINISH = 0x02;

	public static final int FEATURE_MODIFY_PIN_START = 0x03;

	public static final int FEATURE_MODIFY_PIN_FINISH = 0x04;

	public static final int FEATURE_GET_KEY_PRESSED = 0x05;

	public static final int FEATURE_VERIFY_PIN_DIRECT = 0x06;

	public static final int FEATURE_MODIFY_PIN_DIRECT = 0x07;

	public static final int FEATURE_MCT_READER_DIRECT = 0x08;

	public static final int FEATURE_MCT_UNIVERSAL = 0x09;

	public static final int FEATURE_IFD_PIN_PROPERTIES = 0x0A;

	public static final int FEATURE_ABORT = 0x0B;

	public static final int FEATURE_SET_SPE_MESSAGE = 0x0C;

	public static final int FEATURE_WRITE_DISPLAY = 0x0F;

	public static final int FEATURE_GET_KEY = 0x10;

	public static final int FEATURE_IFD_DISPLAY_PROPERTIES = 0x11;

	public static final int FEATURE_GET_TLV_PROPERTIES = 0x12;

	public static final int FEATURE_CCID_ESC_COMMAND = 0x13;

	public static final int FEATURE_EXECUTE_PACE = 0x20;

	private final byte[] bytes;

	/**
	 * A TreeMap, so toString lists features in ascending tag order.
	 */
	private final Map<Integer, Integer> features = new TreeMap<Integer, Integer>();

	public FeatureList(byte[] bytes) {
		// Null counts as an empty list. The copy keeps later changes to the caller's array out.
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
		int pos = 0;
		// Each entry needs at least its tag and length bytes; a single trailing byte is ignored.
		while (pos + 2 <= this.bytes.length) {
			int tag = this.bytes[pos] & 0xFF;
			int len = this.bytes[pos + 1] & 0xFF;
			pos += 2;
			// A truncated entry ends parsing; the entries before it are kept.
			if (pos + len > this.bytes.length) {
				break;
			}
			int value = 0;
			for (int i = 0; i < len; i++) {
				// Big endian: the value bytes 42 33 00 0D give 0x4233000D. With a length over 4,
				// only the last four bytes remain.
				value = (value << 8) | (this.bytes[pos + i] & 0xFF);
			}
			// A repeated tag overwrites the earlier entry.
			features.put(tag, value);
			pos += len;
		}
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * The control code of a feature, 0 if the terminal lacks it.
	 */
	public int getControlCode(int feature) {
		// A feature reported with control code 0 cannot be told apart from a missing one.
		Integer code = features.get(feature);
		return code == null ? 0 : code;
	}

	public int getAbort() {
		return getControlCode(FEATURE_ABORT);
	}

	public int getExecutePace() {
		return getControlCode(FEATURE_EXECUTE_PACE);
	}

	public int getGetKeyPressed() {
		return getControlCode(FEATURE_GET_KEY_PRESSED);
	}

	public int getIfdPinProperties() {
		return getControlCode(FEATURE_IFD_PIN_PROPERTIES);
	}

	public int getModifyPinDirect() {
		return getControlCode(FEATURE_MODIFY_PIN_DIRECT);
	}

	public int getModifyPinFinish() {
		return getControlCode(FEATURE_MODIFY_PIN_FINISH);
	}

	public int getModifyPinStart() {
		return getControlCode(FEATURE_MODIFY_PIN_START);
	}

	public int getVerifyPinDirect() {
		return getControlCode(FEATURE_VERIFY_PIN_DIRECT);
	}

	public int getVerifyPinFinish() {
		return getControlCode(FEATURE_VERIFY_PIN_FINISH);
	}

	public int getVerifyPinStart() {
		return getControlCode(FEATURE_VERIFY_PIN_START);
	}

	public boolean isEmpty() {
		return features.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : features.entrySet()) {
			if (sb.length() > 0) {
				sb.append(", "); //$NON-NLS-1$
			}
			// One entry prints as "0B=4233000D".
			sb.append(String.format("%02X=%08X", e.getKey(), e.getValue())); //$NON-NLS-1$
		}
		return "[" + sb + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
