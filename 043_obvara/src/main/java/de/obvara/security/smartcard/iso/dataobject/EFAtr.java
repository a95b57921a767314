package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * The content of EF.ATR/INFO (file id 2F01 in the MF, ISO/IEC 7816-4 clause
 * 8.2.1.1): interindustry data objects such as card service data (0x43),
 * pre-issuing data (0x46), card capabilities (0x47) and extended length
 * information (0x7F66).
 */
public class EFAtr extends TlvTemplateBasedObject {

	public static final CardFileId FILE_ID = new CardFileId("2F01"); //$NON-NLS-1$

	public static final CardFilePath FILE_PATH = new CardFilePath("3F00:2F01"); //$NON-NLS-1$

	public static final int TAG_CARD_SERVICE_DATA = 0x43;

	public static final int TAG_INITIAL_ACCESS_DATA = 0x44;

	public static final int TAG_CARD_ISSUER_DATA = 0x45;

	public static final int TAG_PRE_ISSUING_DATA = 0x46;

	public static final int TAG_CARD_CAPABILITIES = 0x47;

	public static final int TAG_STATUS_INFORMATION = 0x48;

	public static final int TAG_CARD_DATA = 0x66;

	public static final int TAG_EXTENDED_LENGTH_INFO = 0x7F66;

	/**
	 * A readable name of the interindustry data object {@code tag} or null.
	 */
	protected static String getTagName(int tag) {
		// Names serve only toString; tags not listed print as bare hex.
		switch (tag) {
		case TAG_CARD_SERVICE_DATA:
			return "card service data"; //$NON-NLS-1$
		case TAG_INITIAL_ACCESS_DATA:
			return "initial access data"; //$NON-NLS-1$
		case TAG_CARD_ISSUER_DATA:
			return "card issuer's data"; //$NON-NLS-1$
		case TAG_PRE_ISSUING_DATA:
			return "pre-issuing data"; //$NON-NLS-1$
		case TAG_CARD_CAPABILITIES:
			return "card capabilities"; //$NON-NLS-1$
		case TAG_STATUS_INFORMATION:
			return "status information"; //$NON-NLS-1$
		case TAG_CARD_DATA:
			return "card data"; //$NON-NLS-1$
		case TAG_EXTENDED_LENGTH_INFO:
			return "extended length information"; //$NON-NLS-1$
		case ApplicationIdentifier.TAG:
			return "application identifier"; //$NON-NLS-1$
		case 0x5F52:
			return "historical bytes"; //$NON-NLS-1$
		default:
			return null;
		}
	}

	public EFAtr(TlvTemplate template) {
		super(template);
	}

	/**
	 * The card capabilities (0x47) value or null.
	 */
	public byte[] getCardCapabilities() {
		return getValueTagged(TAG_CARD_CAPABILITIES);
	}

	/**
	 * The card service data (0x43) byte or -1.
	 */
	public int getCardServiceData() {
		byte[] value = getValueTagged(TAG_CARD_SERVICE_DATA);
		// -1 stands for absent or empty, apart from every real byte value 0 to 255.
		return value == null || value.length == 0 ? -1 : value[0] & 0xff;
	}

	/**
	 * The maximum number of bytes in a command (from the extended length
	 * information 0x7F66) or -1.
	 */
	public int getMaxCommandLength() {
		return getExtendedLength(0);
	}

	/**
	 * The maximum number of bytes in a response (from the extended length
	 * information 0x7F66) or -1.
	 */
	public int getMaxResponseLength() {
		return getExtendedLength(1);
	}

	/**
	 * Reads nested object number index (0 command, 1 response) of 0x7F66 as an unsigned big-endian
	 * number, e.g. 02 00 gives 512. Values longer than four bytes lose their leading bytes, and
	 * four bytes from 0x80000000 on come out negative.
	 */
	private int getExtendedLength(int index) {
		TlvElement info = getElementTagged(TAG_EXTENDED_LENGTH_INFO);
		if (info == null) {
			return -1;
		}
		// An IllegalArgumentException while parsing or reading the nested objects gives -1, as if
		// the information were absent.
		try {
			TlvTemplate t = info.getTemplate();
			// Too few nested objects for this index also give -1.
			if (t.getElements().size() <= index) {
				return -1;
			}
			TlvElement e = t.getElementAt(index);
			int result = 0;
			for (int i = 0; i < e.getLength(); i++) {
				result = (result << 8) | (e.getValueAt(i) & 0xff);
			}
			return result;
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/**
	 * The pre-issuing data (0x46) or null.
	 */
	public PreIssuingData getPreIssuingData() {
		TlvElement e = getElementTagged(TAG_PRE_ISSUING_DATA);
		return e == null ? null : new PreIssuingData(e);
	}

	protected byte[] getValueTagged(int tag) {
		TlvElement e = getElementTagged(tag);
		return e == null ? null : e.getValue();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// One line per top-level object, with the tag in lower-case hex without leading zeros; the
		// content of 0x66 is printed as one value, not split.
		for (TlvElement element : getTemplate()) {
			String name = getTagName(element.getIdentifier());
			sb.append(Integer.toHexString(element.getIdentifier()));
			if (name != null) {
				sb.append(" (").append(name).append(')'); //$NON-NLS-1$
			}
			sb.append(": ").append(HexTools.bytesToHexString(element.getValue())); //$NON-NLS-1$
			sb.append('\n');
		}
		return sb.toString();
	}
}
