package de.obvara.cwt.font.truetype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "cmap" table of a TrueType font: the list of character to glyph mappings. Removing
 * mappings changes the table data written.
 */
public class TTCharacterToGlyphIndexMapping extends TTTable {

	public static final String TAG = "cmap";

	private final List<TTCMap> cmaps = new ArrayList<TTCMap>();

	private final int version;

	/**
	 * Parse the "cmap" table <code>data</code>.
	 */
	public TTCharacterToGlyphIndexMapping(byte[] data) throws TTException {
		super(TAG, data);
		try {
			// Header: u16 version and u16 count, then 8 byte records of platform, encoding and a
			// u32 subtable offset from the table start.
			version = u16(data, 0);
			int count = u16(data, 2);
			for (int i = 0; i < count; i++) {
				int record = 4 + i * 8;
				int platformId = u16(data, record);
				int encodingId = u16(data, record + 2);
				int offset = (int) u32(data, record + 4);
				// Each subtable is copied out, so the table can be rebuilt from this list alone.
				int length = subtableLength(data, offset);
				byte[] subtable = new byte[length];
				System.arraycopy(data, offset, subtable, 0, length);
				cmaps.add(new TTCMap(platformId, encodingId, subtable));
			}
		} catch (IndexOutOfBoundsException e) {
			throw new TTException("cmap table truncated", e);
		}
	}

	/**
	 * @return the length of the subtable at <code>offset</code>, from its header
	 */
	private static int subtableLength(byte[] data, int offset) throws TTException {
		int format = u16(data, offset);
		long length;
		// Formats 0 to 6 hold a u16 length at +2 and formats 8 to 13 a u32 length at +4. Format 14
		// holds a u32 length at +2.
		switch (format) {
		case 0:
		case 2:
		case 4:
		case 6:
			length = u16(data, offset + 2);
			break;
		case 8:
		case 10:
		case 12:
		case 13:
			length = u32(data, offset + 4);
			break;
		case 14:
			length = u32(data, offset + 2);
			break;
		default:
			throw new TTException("unknown cmap subtable format " + format);
		}
		if (offset + length > data.length) {
			throw new TTException("cmap subtable exceeds the table");
		}
		return (int) length;
	}

	/**
	 * @return the mappings
	 */
	public List<TTCMap> getCMaps() {
		// A copy, so callers can call removeCMap while iterating it.
		return Collections.unmodifiableList(new ArrayList<TTCMap>(cmaps));
	}

	/**
	 * @return the table data built from the current mappings
	 */
	@Override
	public byte[] getData() {
		// The header is 4 bytes plus 8 per subtable, followed by the subtables back to back. E.g.
		// subtables of 262 and 40 bytes get offsets 20 and 282, for a size of 322.
		int header = 4 + cmaps.size() * 8;
		int size = header;
		for (TTCMap cmap : cmaps) {
			size += cmap.getData().length;
		}
		byte[] data = new byte[size];
		put16(data, 0, version);
		put16(data, 2, cmaps.size());
		int offset = header;
		for (int i = 0; i < cmaps.size(); i++) {
			TTCMap cmap = cmaps.get(i);
			put16(data, 4 + i * 8, cmap.getPlatformId());
			put16(data, 4 + i * 8 + 2, cmap.getEncodingId());
			put32(data, 4 + i * 8 + 4, offset);
			System.arraycopy(cmap.getData(), 0, data, offset, cmap.getData().length);
			offset += cmap.getData().length;
		}
		return data;
	}

	public void removeCMap(TTCMap cmap) {
		// TTCMap does not override equals, so only the same instance taken from getCMaps is
		// removed.
		cmaps.remove(cmap);
	}

}
