package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

import java.util.Arrays;

/**
 * The pre-issuing data (data object 0x46, ISO/IEC 7816-4). The content is
 * proprietary; the layout used by the German signature cards is assumed: the
 * card manufacturer in the first five bytes (country code and manufacturer
 * id, e.g. "DEG+D"), followed by the chip manufacturer (up to five bytes) and
 * further manufacturer specific data.
 */
public class PreIssuingData extends AbstractDataObject {

	public static final int TAG = 0x46;

	private static final int MANUFACTURER_LENGTH = 5;

	public PreIssuingData(TlvElement element) {
		super(element);
	}

	private byte[] getRange(int from, int to) {
		byte[] value = getValue();
		// A start past the data gives an empty array, and the end is clamped to the length; e.g.
		// with seven bytes the chip manufacturer is bytes 5-6 and the proprietary data is empty.
		if (from >= value.length) {
			return new byte[0];
		}
		return Arrays.copyOfRange(value, from, Math.min(to, value.length));
	}

	/**
	 * The card manufacturer (first five bytes).
	 */
	public byte[] getCardManufacturer() {
		return getRange(0, MANUFACTURER_LENGTH);
	}

	/**
	 * The chip manufacturer (the five bytes after the card manufacturer, less
	 * if the data is shorter).
	 */
	public byte[] getChipManufacturer() {
		return getRange(MANUFACTURER_LENGTH, 2 * MANUFACTURER_LENGTH);
	}

	/**
	 * The data after card and chip manufacturer.
	 */
	public byte[] getProprietaryData() {
		// Integer.MAX_VALUE means up to the end.
		return getRange(2 * MANUFACTURER_LENGTH, Integer.MAX_VALUE);
	}
}
