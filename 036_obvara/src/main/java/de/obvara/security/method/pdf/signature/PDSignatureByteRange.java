/*
 * Presents the file regions listed in a PDF signature byte range array as one continuous
 * InputStream over a random-access source, skipping the gaps between them. The array is read as
 * offset/length pairs into Range objects. Each read finds the first range ending after the current
 * offset, seeks to its start when the offset lies in a gap, and reads no further than that range's
 * end. The stream position is the random-access offset itself, so anything else using that source
 * moves it too. Lookups and getTotalLength rely on the ranges staying in ascending order.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class PDSignatureByteRange extends InputStream {

	/**
	 * One region given by start and length with an exclusive end, so start 10 and length 5 cover
	 * bytes 10 to 14.
	 */
	public static class Range {
		private long start;
		private long length;

		public Range(long start, long length) {
			super();
			this.start = start;
			this.length = length;
		}

		public long getEnd() {
			return start + length;
		}

		public long getLength() {
			return length;
		}

		public long getStart() {
			return start;
		}

		public int read(IRandomAccess randomAccess, byte[] b, int off, int len)
				throws IOException {
			long offset = (int) randomAccess.getOffset();
			if (offset < getStart()) {
				randomAccess.seek(getStart());
				offset = getStart();
			}
			long avail = getEnd() - offset;
			// Caps the read at the range end: at offset 95 in a range ending at 100, a request for
			// 50 bytes reads at most 5.
			int used = (avail < len ? (int) avail : len);
			return randomAccess.read(b, off, used);
		}
	}

	static public List toRangeList(COSArray byteRange) {
		// Integer division drops an unpaired trailing element, so an array of five numbers yields
		// two ranges.
		int size = byteRange.size() / 2;
		List ranges = new ArrayList(size);
		for (int c = 0; c < size; c++) {
			long offset = byteRange.get(c * 2).asInteger().longValue();
			long length = byteRange.get(c * 2 + 1).asInteger().longValue();
			ranges.add(new Range(offset, length));
		}
		return ranges;
	}

	private final IRandomAccess randomAccess;

	private List ranges;

	private COSArray cosObject;

	public PDSignatureByteRange(COSArray byteRange, IRandomAccess randomAccess) {
		this.randomAccess = randomAccess;
		this.cosObject = byteRange;
		this.ranges = toRangeList(cosObject);
	}

	public void add(Range range) {
		// Inserts the new range right after the first range whose end lies beyond the new start,
		// or appends it when there is no such range.
		Range before = getRange(range.getStart());
		if (before == null) {
			ranges.add(range);
		} else {
			int i = ranges.indexOf(before);
			ranges.add(i + 1, range);
		}
	}

	public int available() throws IOException {
		// The total is the end of the last range, so with ranges [0,100) and [200,300) it is 300,
		// the gap included.
		long rest = getTotalLength() - randomAccess.getOffset();
		return (int) Math.min(rest, Integer.MAX_VALUE);
	}

	public COSArray cosGetObject() {
		return cosObject;
	}

	private Range getRange(long offset) {
		for (Iterator i = ranges.iterator(); i.hasNext();) {
			Range range = (Range) i.next();
			if (offset < range.getEnd()) {
				return range;
			}
		}
		return null;
	}

	public long getTotalLength() {
		if (ranges == null || ranges.isEmpty()) {
			return 0;
		}
		Range last = (Range) ranges.get(ranges.size() - 1);
		return last.getEnd();
	}

	public int read() throws IOException {
		byte[] buffer = new byte[1];
		if (read(buffer) == -1) {
			return -1;
		}
		// Masking keeps the returned byte in 0..255 so it cannot be mistaken for the -1 end
		// marker.
		return buffer[0] & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// position may be after last range
		long offset = randomAccess.getOffset();
		// getRange returns null once the offset reaches the end of the last range, which ends the
		// stream with -1.
		Range range = getRange(offset);
		if (range != null) {
			return range.read(randomAccess, b, off, len);
		}
		return -1;
	}
}
