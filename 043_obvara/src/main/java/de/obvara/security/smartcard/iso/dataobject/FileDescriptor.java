package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The file descriptor (data object 0x82 of the FCP, ISO/IEC 7816-4 table 12):
 * the file descriptor byte, optionally the data coding byte, the maximum
 * record size (one or two bytes) and the number of records (one or two
 * bytes).
 * <p>
 * File descriptor byte: bit 8 zero; bit 7 shareable; bits 6-4 file category
 * (000 working EF, 001 internal EF, 111 DF with bits 3-1 000); bits 3-1 EF
 * structure (001 transparent, 010 linear fixed, 011 linear fixed TLV, 100
 * linear variable, 101 linear variable TLV, 110 cyclic, 111 cyclic TLV).
 */
public class FileDescriptor extends AbstractDataObject {

	public static final int TAG = 0x82;

	public static final int STRUCTURE_NO_INFO = 0;

	public static final int STRUCTURE_TRANSPARENT = 1;

	public static final int STRUCTURE_LINEAR_FIXED = 2;

	public static final int STRUCTURE_LINEAR_FIXED_TLV = 3;

	public static final int STRUCTURE_LINEAR_VARIABLE = 4;

	public static final int STRUCTURE_LINEAR_VARIABLE_TLV = 5;

	public static final int STRUCTURE_CYCLIC = 6;

	public static final int STRUCTURE_CYCLIC_TLV = 7;

	public FileDescriptor(TlvElement element) {
		super(element);
	}

	/**
	 * Unsigned; every caller checks the element length first.
	 */
	private int byteAt(int index) {
		return getElement().getValueAt(index) & 0xff;
	}

	/**
	 * The data coding byte or -1.
	 */
	public int getDataCoding() {
		return getElement().getLength() >= 2 ? byteAt(1) : -1;
	}

	/**
	 * The file descriptor byte (0 if the element is empty).
	 */
	public int getDescriptorByte() {
		// An empty element gives 0, for which every is... method below returns false.
		return getElement().getLength() >= 1 ? byteAt(0) : 0;
	}

	/**
	 * The maximum record size, 0 if not given.
	 */
	public int getMaximumRecordSize() {
		int length = getElement().getLength();
		// Length 3 holds a one-byte record size, length 4 and more a two-byte one at bytes 2-3;
		// e.g. 02 41 00 20 05 gives size 32 and, below, 5 records.
		if (length == 3) {
			return byteAt(2);
		}
		if (length >= 4) {
			return (byteAt(2) << 8) | byteAt(3);
		}
		return 0;
	}

	/**
	 * The number of records, 0 if not given.
	 */
	public int getNumberOfRecords() {
		int length = getElement().getLength();
		if (length == 5) {
			return byteAt(4);
		}
		if (length >= 6) {
			return (byteAt(4) << 8) | byteAt(5);
		}
		return 0;
	}

	/**
	 * The EF structure (bits 3-1 of the descriptor byte), see the
	 * STRUCTURE_... constants.
	 */
	public int getStructure() {
		return getDescriptorByte() & 0x07;
	}

	public boolean isCyclic() {
		// Structures 110 and 111 both count as cyclic.
		return !isDirectory() && (getStructure() & 0x06) == 0x06;
	}

	public boolean isCyclicFixed() {
		// Same test as isCyclic.
		return isCyclic();
	}

	public boolean isDirectory() {
		// Mask 0xBF clears the shareable bit, so 0x38 and 0x78 both mean DF; bit 8 and bits 3-1
		// must be zero.
		return (getDescriptorByte() & 0xbf) == 0x38;
	}

	public boolean isInternal() {
		// Category bits 6-4 must be 001.
		return !isDirectory() && (getDescriptorByte() & 0x38) == 0x08;
	}

	public boolean isLinearFixed() {
		int s = getStructure();
		return !isDirectory()
				&& (s == STRUCTURE_LINEAR_FIXED || s == STRUCTURE_LINEAR_FIXED_TLV);
	}

	public boolean isLinearVariable() {
		int s = getStructure();
		return !isDirectory()
				&& (s == STRUCTURE_LINEAR_VARIABLE || s == STRUCTURE_LINEAR_VARIABLE_TLV);
	}

	public boolean isRecordStructured() {
		// Structures 2 to 7; 0 (no information) and 1 (transparent) are not record structured.
		return !isDirectory() && getStructure() >= STRUCTURE_LINEAR_FIXED;
	}

	public boolean isShareable() {
		return (getDescriptorByte() & 0x40) != 0;
	}

	/**
	 * true for record structured EFs whose records are SIMPLE-TLV data objects.
	 */
	public boolean isTlv() {
		int s = getStructure();
		return !isDirectory()
				&& (s == STRUCTURE_LINEAR_FIXED_TLV
						|| s == STRUCTURE_LINEAR_VARIABLE_TLV || s == STRUCTURE_CYCLIC_TLV);
	}

	public boolean isTransparent() {
		return !isDirectory() && getStructure() == STRUCTURE_TRANSPARENT;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("file descriptor "); //$NON-NLS-1$
		if (isDirectory()) {
			sb.append("DF"); //$NON-NLS-1$
		} else if (isTransparent()) {
			sb.append("transparent EF"); //$NON-NLS-1$
		} else if (isRecordStructured()) {
			sb.append(isLinearFixed() ? "linear fixed" //$NON-NLS-1$
					: isLinearVariable() ? "linear variable" : "cyclic"); //$NON-NLS-1$ //$NON-NLS-2$
			if (isTlv()) {
				sb.append(" TLV"); //$NON-NLS-1$
			}
			sb.append(" EF, record size ").append(getMaximumRecordSize()); //$NON-NLS-1$
			sb.append(", records ").append(getNumberOfRecords()); //$NON-NLS-1$
		} else {
			// Descriptor bytes that fit no category, e.g. structure 0, print as two hex digits.
			sb.append(String.format("%02X", getDescriptorByte())); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
