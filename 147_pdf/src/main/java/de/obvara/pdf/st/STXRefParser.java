package de.obvara.pdf.st;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.parser.COSObjectParser;

/**
 * Reads the chain of cross reference sections (tables and streams) of a PDF
 * file, starting at its last startxref, and the revision ends (%%EOF).
 */
public class STXRefParser {

	private static final COSName DK_W = COSName.constant("W"); //$NON-NLS-1$

	private static final COSName DK_Index = COSName.constant("Index"); //$NON-NLS-1$

	private final byte[] data;

	private final int length;

	public STXRefParser(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	/**
	 * The newest section (its previous ones chained), null if the file has
	 * no readable cross reference.
	 */
	public STXRefSection parse() {
		long start = findStartXRef(length);
		if (start < 0) {
			return null;
		}
		STXRefSection newest = null;
		STXRefSection last = null;
		Set<Long> visited = new HashSet<Long>();
		long offset = start;
		// The visited set ends a /Prev loop, and an offset outside the data ends the chain.
		while (offset >= 0 && offset < length && visited.add(offset)) {
			STXRefSection section;
			try {
				section = parseSection(offset);
			} catch (Exception e) {
				section = null;
			}
			if (section == null) {
				break;
			}
			if (newest == null) {
				newest = section;
			} else {
				last.setPrevious(section);
			}
			last = section;
			COSObject prev = section.getTrailer().get(COSTrailer.DK_Prev);
			// A missing or non-numeric /Prev gives -1, which ends the loop.
			offset = prev instanceof COSNumber ? ((COSNumber) prev).longValue()
					: -1;
		}
		return newest;
	}

	/**
	 * The revision ends: the positions after each "%%EOF" (with its end of
	 * line) whose startxref points before it.
	 */
	public List<Long> findRevisionEnds() {
		List<Long> result = new ArrayList<Long>();
		byte[] eof = "%%EOF".getBytes(StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		for (int i = 0; i <= length - eof.length; i++) {
			if (!matches(i, eof)) {
				continue;
			}
			int end = i + eof.length;
			// The end position includes an optional CR and LF after the marker.
			if (end < length && data[end] == 13) {
				end++;
			}
			if (end < length && data[end] == 10) {
				end++;
			}
			long sx = findStartXRef(i);
			// The startxref before the marker must point to an earlier, nonzero position.
			// Otherwise the marker does not count as a revision end.
			if (sx > 0 && sx < i) {
				result.add((long) end);
			}
			// The search continues after the end of line just consumed.
			i = end - 1;
		}
		return result;
	}

	protected boolean matches(int at, byte[] pattern) {
		// Bounds are checked against length, not data.length, so bytes beyond length are never
		// read.
		if (at < 0 || at + pattern.length > length) {
			return false;
		}
		for (int j = 0; j < pattern.length; j++) {
			if (data[at + j] != pattern[j]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The value of the last "startxref" before limit (searched in the last
	 * 4096 bytes before limit), -1 if none.
	 */
	protected long findStartXRef(int limit) {
		byte[] sx = "startxref".getBytes(StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		// The scan runs backwards from limit, so the last "startxref" in the 4096-byte window
		// wins.
		int from = Math.max(0, limit - 4096);
		for (int i = limit - sx.length; i >= from; i--) {
			if (matches(i, sx)) {
				COSObjectParser parser = new COSObjectParser(data, i + sx.length,
						length);
				String token = parser.readToken();
				try {
					return token == null ? -1 : Long.parseLong(token);
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	protected STXRefSection parseSection(long offset) throws Exception {
		COSObjectParser parser = new COSObjectParser(data, (int) offset, length);
		parser.skipWhitespace();
		// Without the "xref" keyword, the offset is read as an xref stream object.
		if (parser.readKeyword("xref")) { //$NON-NLS-1$
			return parseTable(offset, parser);
		}
		STXRefSection section = new STXRefSection(offset);
		parseStream(section, parser);
		section.setStreamed(true);
		return section;
	}

	protected STXRefSection parseTable(long offset, COSObjectParser parser)
			throws Exception {
		STXRefSection section = new STXRefSection(offset);
		while (true) {
			String token = parser.readToken();
			if (token == null || "trailer".equals(token)) { //$NON-NLS-1$
				break;
			}
			int first = Integer.parseInt(token);
			int count = Integer.parseInt(parser.readToken());
			for (int i = 0; i < count; i++) {
				long off = Long.parseLong(parser.readToken());
				int gen = Integer.parseInt(parser.readToken());
				String type = parser.readToken();
				int number = first + i;
				if ("n".equals(type)) { //$NON-NLS-1$
					// Object 0 marked in use at offset 0 is skipped, so it never shows up as
					// occupied.
					if (off == 0 && number == 0) {
						continue;
					}
					section.addEntry(new STXRefEntry(number, gen,
							STXRefEntry.TYPE_OFFSET, off, 0));
				} else {
					// Any marker other than "n" is taken as free.
					section.addEntry(new STXRefEntry(number, gen,
							STXRefEntry.TYPE_FREE, off, 0));
				}
			}
		}
		COSObject trailer = parser.readObject();
		// A trailer that is not a dictionary becomes an empty one, so callers can always call
		// getTrailer().get.
		section.setTrailer(trailer instanceof COSDictionary ? (COSDictionary) trailer
				: COSDictionary.create());
		// In a hybrid file, the /XRefStm stream only adds object numbers the table lacks; table
		// entries win.
		COSObject xrefStm = section.getTrailer().get(COSTrailer.DK_XRefStm);
		if (xrefStm instanceof COSNumber) {
			try {
				COSObjectParser sp = new COSObjectParser(data,
						((COSNumber) xrefStm).intValue(), length);
				STXRefSection hybrid = new STXRefSection(
						((COSNumber) xrefStm).longValue());
				parseStream(hybrid, sp);
				for (STXRefEntry entry : hybrid.getEntries().values()) {
					section.addEntryIfAbsent(entry);
				}
			} catch (Exception e) {
				// a damaged hybrid stream leaves the table entries
			}
		}
		return section;
	}

	protected void parseStream(STXRefSection section, COSObjectParser parser)
			throws Exception {
		// The stream object's own number and generation are read past without being checked.
		parser.readToken(); // number
		parser.readToken(); // generation
		if (!parser.readKeyword("obj")) { //$NON-NLS-1$
			throw new IllegalStateException("no xref at " + section.getOffset()); //$NON-NLS-1$
		}
		COSObject object = parser.readObject();
		if (!(object instanceof COSStream)) {
			throw new IllegalStateException("no xref stream"); //$NON-NLS-1$
		}
		COSStream stream = (COSStream) object;
		COSDictionary dict = stream.getDict();
		section.setTrailer(dict);
		byte[] bytes = stream.getDecodedBytes();
		// /W holds the byte widths of the three fields of each row.
		COSArray w = dict.get(DK_W).asArray();
		int w0 = w.get(0).asNumber().intValue();
		int w1 = w.get(1).asNumber().intValue();
		int w2 = w.get(2).asNumber().intValue();
		int size = dict.get(COSTrailer.DK_Size).asNumber().intValue();
		COSArray index = dict.get(DK_Index).asArray();
		List<int[]> ranges = new ArrayList<int[]>();
		if (index == null) {
			// Without /Index, one range covers object numbers 0 to Size - 1.
			ranges.add(new int[] { 0, size });
		} else {
			// /Index holds (first, count) pairs; a trailing odd value is ignored.
			for (int i = 0; i + 1 < index.size(); i += 2) {
				ranges.add(new int[] { index.get(i).asNumber().intValue(),
						index.get(i + 1).asNumber().intValue() });
			}
		}
		int pos = 0;
		int rowLength = w0 + w1 + w2;
		for (int[] range : ranges) {
			for (int i = 0; i < range[1]; i++) {
				// A stream shorter than the declared rows keeps the entries read so far.
				if (pos + rowLength > bytes.length) {
					return;
				}
				// A type width of 0 means every row is type 1.
				int type = w0 == 0 ? 1 : (int) read(bytes, pos, w0);
				long f2 = read(bytes, pos + w0, w1);
				long f3 = read(bytes, pos + w0 + w1, w2);
				pos += rowLength;
				int number = range[0] + i;
				// Rows of unknown type add nothing, but pos has already advanced past them.
				if (type == 0) {
					section.addEntry(new STXRefEntry(number, (int) f3,
							STXRefEntry.TYPE_FREE, f2, 0));
				} else if (type == 1) {
					section.addEntry(new STXRefEntry(number, (int) f3,
							STXRefEntry.TYPE_OFFSET, f2, 0));
				} else if (type == 2) {
					// Field 2 is the object stream number (kept as offset) and field 3 the index;
					// the generation is always 0.
					section.addEntry(new STXRefEntry(number, 0,
							STXRefEntry.TYPE_COMPRESSED, f2, (int) f3));
				}
			}
		}
	}

	/**
	 * Reads big-endian: bytes 0x01 0x02 with width 2 give 258. Width 0 gives 0.
	 */
	protected static long read(byte[] bytes, int pos, int width) {
		long result = 0;
		for (int i = 0; i < width; i++) {
			result = (result << 8) | (bytes[pos + i] & 0xFF);
		}
		return result;
	}
}
