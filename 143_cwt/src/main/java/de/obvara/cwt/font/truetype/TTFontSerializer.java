package de.obvara.cwt.font.truetype;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes a {@link TTFont}: the offset table, the table directory with fresh offsets, lengths and
 * check sums, the tables (4 byte aligned) and the check sum adjustment of the "head" table.
 */
public class TTFontSerializer {

	/**
	 * Sums the data as big-endian 32 bit words modulo 2^32, with the last word padded by zero
	 * bytes. For example, 00 01 00 02 00 03 gives 0x00010002 + 0x00030000 = 0x00040002.
	 */
	private static long checksum(byte[] data, int offset, int length) {
		long sum = 0;
		int padded = (length + 3) & ~3;
		for (int i = 0; i < padded; i += 4) {
			long word = 0;
			for (int j = 0; j < 4; j++) {
				int index = offset + i + j;
				word = (word << 8) | (i + j < length && index < data.length ? data[index] & 0xFF : 0);
			}
			sum = (sum + word) & 0xFFFFFFFFL;
		}
		return sum;
	}

	public TTFontSerializer() {
		super();
	}

	/**
	 * Write <code>font</code> to <code>os</code>.
	 */
	public void write(OutputStream os, TTFont font) throws IOException, TTException {
		List<TTTable> tables = font.getTables();
		int count = tables.size();
		// searchRange ends as the largest power of two not above count, times 16, and
		// entrySelector as its log2. For 5 tables that is 4 * 16 = 64, selector 2, and rangeShift
		// 80 - 64 = 16.
		int searchRange = 1;
		int entrySelector = 0;
		while (searchRange * 2 <= count) {
			searchRange *= 2;
			entrySelector++;
		}
		searchRange *= 16;
		int headerSize = 12 + 16 * count;
		int size = headerSize;
		for (TTTable table : tables) {
			size += (table.getData().length + 3) & ~3;
		}
		byte[] out = new byte[size];
		TTTable.put32(out, 0, font.getVersion());
		TTTable.put16(out, 4, count);
		TTTable.put16(out, 6, searchRange);
		TTTable.put16(out, 8, entrySelector);
		TTTable.put16(out, 10, count * 16 - searchRange);
		int offset = headerSize;
		int headOffset = -1;
		for (int i = 0; i < count; i++) {
			TTTable table = tables.get(i);
			// Copied so that zeroing the adjustment field never changes the table's own data.
			byte[] data = table.getData().clone();
			if ("head".equals(table.getTag()) && data.length >= 12) {
				// the adjustment is computed over the whole font with this field zero
				TTTable.put32(data, 8, 0);
				headOffset = offset;
			}
			// Tags are padded with spaces or cut to exactly four bytes.
			byte[] tag = (table.getTag() + "    ").substring(0, 4).getBytes(
					StandardCharsets.ISO_8859_1);
			int record = 12 + i * 16;
			System.arraycopy(tag, 0, out, record, 4);
			TTTable.put32(out, record + 4, checksum(data, 0, data.length));
			TTTable.put32(out, record + 8, offset);
			TTTable.put32(out, record + 12, data.length);
			System.arraycopy(data, 0, out, offset, data.length);
			offset += (data.length + 3) & ~3;
		}
		if (headOffset >= 0) {
			// Chosen so the whole file, including this field, sums to 0xB1B0AFBA.
			long adjustment = (0xB1B0AFBAL - checksum(out, 0, out.length)) & 0xFFFFFFFFL;
			TTTable.put32(out, headOffset + 8, adjustment);
		}
		os.write(out);
	}

}
