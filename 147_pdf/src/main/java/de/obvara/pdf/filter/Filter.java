package de.obvara.pdf.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * The stream filters of PDF: their names and the coding of stream data.
 * Flate (with predictors) is done here; the other filters are done by the
 * PDF engine (Apache PDFBox).
 */
public abstract class Filter {

	public static final COSName CN_Filter_ASCIIHexDecode = COSName
			.constant("ASCIIHexDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_ASCII85Decode = COSName
			.constant("ASCII85Decode"); //$NON-NLS-1$

	public static final COSName CN_Filter_LZWDecode = COSName
			.constant("LZWDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_FlateDecode = COSName
			.constant("FlateDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_RunLengthDecode = COSName
			.constant("RunLengthDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_CCITTFaxDecode = COSName
			.constant("CCITTFaxDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_JBIG2Decode = COSName
			.constant("JBIG2Decode"); //$NON-NLS-1$

	public static final COSName CN_Filter_DCTDecode = COSName
			.constant("DCTDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_JPXDecode = COSName
			.constant("JPXDecode"); //$NON-NLS-1$

	public static final COSName CN_Filter_Crypt = COSName.constant("Crypt"); //$NON-NLS-1$

	public static final COSName CN_Filter_AHx = COSName.constant("AHx"); //$NON-NLS-1$

	public static final COSName CN_Filter_A85 = COSName.constant("A85"); //$NON-NLS-1$

	public static final COSName CN_Filter_LZW = COSName.constant("LZW"); //$NON-NLS-1$

	public static final COSName CN_Filter_Fl = COSName.constant("Fl"); //$NON-NLS-1$

	public static final COSName CN_Filter_RL = COSName.constant("RL"); //$NON-NLS-1$

	public static final COSName CN_Filter_CCF = COSName.constant("CCF"); //$NON-NLS-1$

	public static final COSName CN_Filter_DCT = COSName.constant("DCT"); //$NON-NLS-1$

	public static final COSName DK_Predictor = COSName.constant("Predictor"); //$NON-NLS-1$

	public static final COSName DK_Colors = COSName.constant("Colors"); //$NON-NLS-1$

	public static final COSName DK_BitsPerComponent = COSName
			.constant("BitsPerComponent"); //$NON-NLS-1$

	public static final COSName DK_Columns = COSName.constant("Columns"); //$NON-NLS-1$

	/**
	 * Decode data with filters (in order), parms per filter (may hold null).
	 */
	public static byte[] decode(byte[] data, List<COSName> filters,
			List<COSDictionary> parms) throws IOException {
		byte[] result = data;
		// Filters are applied in list order; parms are matched by index, and missing entries count
		// as null.
		for (int i = 0; i < filters.size(); i++) {
			COSDictionary p = parms != null && i < parms.size() ? parms.get(i)
					: null;
			result = decode(result, filters.get(i), p);
		}
		return result;
	}

	/**
	 * Encode data so that decoding with filters (in order) gives it back.
	 */
	public static byte[] encode(byte[] data, List<COSName> filters,
			List<COSDictionary> parms) throws IOException {
		byte[] result = data;
		// Applied in reverse so that decoding in list order restores the data: for [A85, Fl],
		// deflate runs first, then ASCII85.
		for (int i = filters.size() - 1; i >= 0; i--) {
			COSDictionary p = parms != null && i < parms.size() ? parms.get(i)
					: null;
			result = encode(result, filters.get(i), p);
		}
		return result;
	}

	/**
	 * Abbreviated names map to the full names; any other name is kept as is.
	 */
	protected static COSName normalize(COSName filter) {
		String name = filter.stringValue();
		switch (name) {
		case "AHx": //$NON-NLS-1$
			return CN_Filter_ASCIIHexDecode;
		case "A85": //$NON-NLS-1$
			return CN_Filter_ASCII85Decode;
		case "LZW": //$NON-NLS-1$
			return CN_Filter_LZWDecode;
		case "Fl": //$NON-NLS-1$
			return CN_Filter_FlateDecode;
		case "RL": //$NON-NLS-1$
			return CN_Filter_RunLengthDecode;
		case "CCF": //$NON-NLS-1$
			return CN_Filter_CCITTFaxDecode;
		case "DCT": //$NON-NLS-1$
			return CN_Filter_DCTDecode;
		default:
			return filter;
		}
	}

	/**
	 * Decode data with one filter.
	 */
	public static byte[] decode(byte[] data, COSName filter, COSDictionary parms)
			throws IOException {
		COSName f = normalize(filter);
		// Crypt passes data through unchanged; no decryption happens here.
		if (f.equals(CN_Filter_Crypt)) {
			return data;
		}
		if (f.equals(CN_Filter_FlateDecode)) {
			byte[] inflated = inflate(data);
			return unpredict(inflated, parms);
		}
		return PDFBoxFilters.decode(data, f, parms);
	}

	/**
	 * Encode data with one filter.
	 */
	public static byte[] encode(byte[] data, COSName filter, COSDictionary parms)
			throws IOException {
		COSName f = normalize(filter);
		if (f.equals(CN_Filter_Crypt)) {
			return data;
		}
		if (f.equals(CN_Filter_FlateDecode)) {
			// A predictor above 1 is refused, since the data would be deflated without prediction
			// but unpredicted on decode.
			if (getInt(parms, DK_Predictor, 1) > 1) {
				throw new IOException("encoding with predictor not supported"); //$NON-NLS-1$
			}
			return deflate(data);
		}
		return PDFBoxFilters.encode(data, f, parms);
	}

	protected static int getInt(COSDictionary parms, COSName key, int def) {
		if (parms == null) {
			return def;
		}
		COSObject value = parms.get(key);
		// A missing or non-number value gives the default.
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : def;
	}

	public static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();
		// The initial size is only a guess; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buffer = new byte[8192];
		// Runs until all compressed output has been taken out of the deflater.
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			out.write(buffer, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 16);
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// Truncated input makes inflate return 0 while still needing input; without this
				// break the loop would never end.
				if (n == 0) {
					if (inflater.needsInput() || inflater.needsDictionary()) {
						break;
					}
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			// keep what could be read from damaged data
			if (out.size() == 0) {
				// Fails only when nothing could be recovered.
				throw new IOException(e.getMessage(), e);
			}
		} finally {
			// Releases the inflater's native memory, even on error.
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Undo a TIFF or PNG predictor.
	 */
	public static byte[] unpredict(byte[] data, COSDictionary parms)
			throws IOException {
		int predictor = getInt(parms, DK_Predictor, 1);
		if (predictor <= 1) {
			return data;
		}
		int colors = getInt(parms, DK_Colors, 1);
		int bpc = getInt(parms, DK_BitsPerComponent, 8);
		int columns = getInt(parms, DK_Columns, 1);
		// Bytes per pixel, at least 1: 3 colors at 8 bits give 3; 1 color at 1 bit gives 1.
		int bpp = Math.max(1, (colors * bpc + 7) / 8);
		// Row length in bytes, rounded up: 10 columns, 1 color, 1 bit give 2.
		int rowLength = (columns * colors * bpc + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		if (predictor == 2) {
			// TIFF prediction is undone only for 8-bit components; other data is returned
			// unchanged.
			if (bpc != 8) {
				return data;
			}
			// The last row may be shorter than rowLength.
			for (int row = 0; row * rowLength < data.length; row++) {
				int start = row * rowLength;
				int len = Math.min(rowLength, data.length - start);
				byte[] line = new byte[len];
				System.arraycopy(data, start, line, 0, len);
				for (int i = bpp; i < len; i++) {
					// Adds the already decoded byte one pixel to the left, wrapping modulo 256.
					line[i] = (byte) (line[i] + line[i - bpp]);
				}
				out.write(line, 0, len);
			}
			return out.toByteArray();
		}
		// PNG rows: the row above the first one counts as all zeros.
		byte[] prior = new byte[rowLength];
		int pos = 0;
		while (pos < data.length) {
			// Each row begins with its own type byte, which picks the predictor for that row
			// whatever /Predictor says (10 to 15).
			int type = data[pos++] & 0xFF;
			int len = Math.min(rowLength, data.length - pos);
			// A short last row is padded with zeros for prediction, but only its real len bytes
			// are written.
			byte[] line = new byte[rowLength];
			System.arraycopy(data, pos, line, 0, len);
			pos += len;
			for (int i = 0; i < rowLength; i++) {
				int raw = line[i] & 0xFF;
				// line is decoded in place, so left and upLeft read already decoded bytes.
				int left = i >= bpp ? line[i - bpp] & 0xFF : 0;
				int up = prior[i] & 0xFF;
				int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int value;
				switch (type) {
				case 0:
					value = raw;
					break;
				case 1:
					value = raw + left;
					break;
				case 2:
					value = raw + up;
					break;
				case 3:
					// The average of left and up, rounded down.
					value = raw + ((left + up) >> 1);
					break;
				case 4:
					int p = left + up - upLeft;
					int pa = Math.abs(p - left);
					int pb = Math.abs(p - up);
					int pc = Math.abs(p - upLeft);
					// On ties, left is preferred, then up, then upLeft.
					int pred = (pa <= pb && pa <= pc) ? left : (pb <= pc ? up
							: upLeft);
					value = raw + pred;
					break;
				// Unknown row types are left as they are.
				default:
					value = raw;
				}
				line[i] = (byte) value;
			}
			out.write(line, 0, len);
			// The decoded row becomes the row above for the next one.
			prior = line;
		}
		return out.toByteArray();
	}

	/**
	 * The filter names of a /Filter value (name or array).
	 */
	public static java.util.List<COSName> getFilterNames(COSObject filter) {
		java.util.List<COSName> result = new java.util.ArrayList<COSName>();
		// A null or any other value gives an empty list; array elements that are not names are
		// skipped.
		if (filter instanceof COSName) {
			result.add((COSName) filter);
		} else if (filter instanceof COSArray) {
			for (COSObject o : ((COSArray) filter).toList()) {
				if (o instanceof COSName) {
					result.add((COSName) o);
				}
			}
		}
		return result;
	}

	protected Filter() {
	}

}
