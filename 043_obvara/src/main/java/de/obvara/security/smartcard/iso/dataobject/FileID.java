package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The file identifier (data object 0x83 of the FCP, ISO/IEC 7816-4): two
 * bytes.
 */
public class FileID extends AbstractDataObject {

	public static final int TAG = 0x83;

	public FileID(TlvElement element) {
		super(element);
	}

	public CardFileId asCardFile() {
		return new CardFileId(getValue());
	}

	public int asInt() {
		return asUnsignedInt();
	}

	@Override
	public String toString() {
		// Four upper-case hex digits with leading zeros; values above 0xFFFF print more digits.
		return String.format("%04X", asInt()); //$NON-NLS-1$
	}
}
