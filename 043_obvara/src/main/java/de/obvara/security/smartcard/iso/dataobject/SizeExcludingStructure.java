package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The number of data bytes in the file, excluding structural information
 * (data object 0x80 of the FCP, ISO/IEC 7816-4).
 */
public class SizeExcludingStructure extends AbstractDataObject {

	public static final int TAG = 0x80;

	public SizeExcludingStructure(TlvElement element) {
		super(element);
	}

	public int getSize() {
		// Interpreted via asUnsignedInt; toString prints it as a decimal byte count.
		return asUnsignedInt();
	}

	@Override
	public String toString() {
		return "size " + getSize(); //$NON-NLS-1$
	}
}
