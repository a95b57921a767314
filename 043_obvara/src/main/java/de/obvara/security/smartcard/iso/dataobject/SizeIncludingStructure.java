package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The number of data bytes in the file, including structural information if
 * any (data object 0x81 of the FCP, ISO/IEC 7816-4).
 */
public class SizeIncludingStructure extends AbstractDataObject {

	public static final int TAG = 0x81;

	public SizeIncludingStructure(TlvElement element) {
		super(element);
	}

	public int getSize() {
		// Counts structural bytes too; toString prints it as a decimal byte count.
		return asUnsignedInt();
	}

	@Override
	public String toString() {
		return "total size " + getSize(); //$NON-NLS-1$
	}
}
