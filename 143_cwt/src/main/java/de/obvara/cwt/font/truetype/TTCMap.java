package de.obvara.cwt.font.truetype;

/**
 * One character to glyph mapping (subtable) of the "cmap" table, for a platform and encoding.
 */
public class TTCMap {

	private final byte[] data;

	private final int encodingId;

	private final int platformId;

	/**
	 * data is the subtable alone, cut out of the cmap table, and is kept as given.
	 */
	public TTCMap(int platformId, int encodingId, byte[] data) {
		super();
		this.platformId = platformId;
		this.encodingId = encodingId;
		this.data = data;
	}

	/**
	 * @return the subtable data (starting with its format)
	 */
	public byte[] getData() {
		return data;
	}

	public int getEncodingId() {
		return encodingId;
	}

	/**
	 * @return the subtable format (0, 4, 6, 12 ...)
	 */
	public int getFormat() {
		// The format is the first u16 of the subtable; -1 when fewer than two bytes are present.
		return data.length < 2 ? -1 : TTTable.u16(data, 0);
	}

	public int getPlatformId() {
		return platformId;
	}

	@Override
	public String toString() {
		return "TTCMap[platform " + platformId + ", encoding " + encodingId + ", format "
				+ getFormat() + "]";
	}

}
