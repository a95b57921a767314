package de.obvara.cwt.font.truetype;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A TrueType (or OpenType) font program read into its tables. Tables can be replaced with
 * {@link #put(TTTable)}; {@link TTFontSerializer} writes the font again.
 */
public class TTFont {

	/**
	 * Read the font program at <code>locator</code>.
	 */
	public static TTFont createFromLocator(ILocator locator) throws IOException, TTException {
		InputStream is = locator.getInputStream();
		try {
			return createFromBytes(StreamTools.toByteArray(is));
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * Parse a font program.
	 */
	public static TTFont createFromBytes(byte[] data) throws TTException {
		// 12 bytes is the offset table: u32 version, u16 table count and three u16 search fields.
		if (data.length < 12) {
			throw new TTException("no TrueType font");
		}
		long version = TTTable.u32(data, 0);
		if (version != 0x00010000L && version != 0x4F54544FL /* OTTO */
				&& version != 0x74727565L /* true */) {
			throw new TTException("no TrueType font (version 0x" + Long.toHexString(version) + ")");
		}
		int count = TTTable.u16(data, 4);
		TTFont font = new TTFont(version);
		for (int i = 0; i < count; i++) {
			// Directory entries are 16 bytes each from byte 12: tag, checksum, u32 offset and u32
			// length.
			int record = 12 + i * 16;
			if (record + 16 > data.length) {
				throw new TTException("table directory truncated");
			}
			String tag = new String(data, record, 4, StandardCharsets.ISO_8859_1);
			long offset = TTTable.u32(data, record + 8);
			long length = TTTable.u32(data, record + 12);
			// Offset and length are unsigned 32 bit values held as long, so their sum cannot
			// overflow.
			if (offset + length > data.length) {
				throw new TTException("table '" + tag + "' exceeds the font data");
			}
			byte[] table = new byte[(int) length];
			System.arraycopy(data, (int) offset, table, 0, (int) length);
			// The cmap is kept raw and parsed on first request. The null entry holds its place in
			// table order.
			font.tables.put(tag, TTCharacterToGlyphIndexMapping.TAG.equals(tag) ? null
					: new TTTable(tag, table));
			if (TTCharacterToGlyphIndexMapping.TAG.equals(tag)) {
				font.rawCmap = table;
			}
		}
		return font;
	}

	private TTCharacterToGlyphIndexMapping cmap;

	private byte[] rawCmap;

	private final Map<String, TTTable> tables = new LinkedHashMap<String, TTTable>();

	private final long version;

	protected TTFont(long version) {
		super();
		this.version = version;
	}

	/**
	 * @return the "cmap" table, <code>null</code> if the font has none
	 */
	public TTCharacterToGlyphIndexMapping getCharacterToGlyphIndexMapping() throws TTException {
		// Parsed only once; a malformed cmap throws TTException here, not when the font is loaded.
		if (cmap == null && rawCmap != null) {
			cmap = new TTCharacterToGlyphIndexMapping(rawCmap);
			// Replacing the existing key keeps the cmap at its position in table order.
			tables.put(TTCharacterToGlyphIndexMapping.TAG, cmap);
		}
		return cmap;
	}

	/**
	 * @return the table <code>tag</code>, <code>null</code> if the font has none
	 */
	public TTTable getTable(String tag) throws TTException {
		if (TTCharacterToGlyphIndexMapping.TAG.equals(tag)) {
			return getCharacterToGlyphIndexMapping();
		}
		return tables.get(tag);
	}

	/**
	 * @return all tables in font order
	 */
	public List<TTTable> getTables() throws TTException {
		// Parses the cmap first, so the list holds no null entry for it.
		getCharacterToGlyphIndexMapping();
		return new ArrayList<TTTable>(tables.values());
	}

	/**
	 * @return the sfnt version of the font
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * Add or replace the table of the same tag.
	 */
	public void put(TTTable table) {
		// A cmap put here replaces the parsed one, and getTable returns it from then on.
		if (table instanceof TTCharacterToGlyphIndexMapping) {
			cmap = (TTCharacterToGlyphIndexMapping) table;
		}
		tables.put(table.getTag(), table);
	}

}
