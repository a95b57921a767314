package de.obvara.pdf.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.parser.PDFBoxConverter;

/**
 * Runs the filters not coded in {@link Filter} through Apache PDFBox.
 */
final class PDFBoxFilters {

	private PDFBoxFilters() {
	}

	/**
	 * Builds a stream dictionary holding only /Filter and, when parameters are given,
	 * /DecodeParms, because PDFBox filters read their parameters from the stream dictionary.
	 */
	private static org.apache.pdfbox.cos.COSDictionary streamDict(
			COSName filter, COSDictionary parms) {
		org.apache.pdfbox.cos.COSDictionary dict = new org.apache.pdfbox.cos.COSDictionary();
		dict.setItem(org.apache.pdfbox.cos.COSName.FILTER,
				org.apache.pdfbox.cos.COSName.getPDFName(filter.stringValue()));
		if (parms != null) {
			dict.setItem(org.apache.pdfbox.cos.COSName.DECODE_PARMS,
					PDFBoxConverter.toPDFBox(parms));
		}
		return dict;
	}

	static byte[] decode(byte[] data, COSName filter, COSDictionary parms)
			throws IOException {
		org.apache.pdfbox.filter.Filter f = org.apache.pdfbox.filter.FilterFactory.INSTANCE
				.getFilter(filter.stringValue());
		// Only a starting capacity; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		// The last argument is the filter's index in the dictionary's filter list; 0, since the
		// dictionary names just this one filter.
		f.decode(new ByteArrayInputStream(data), out, streamDict(filter, parms), 0);
		return out.toByteArray();
	}

	static byte[] encode(byte[] data, COSName filter, COSDictionary parms)
			throws IOException {
		org.apache.pdfbox.filter.Filter f = org.apache.pdfbox.filter.FilterFactory.INSTANCE
				.getFilter(filter.stringValue());
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		f.encode(new ByteArrayInputStream(data), out, streamDict(filter, parms), 0);
		return out.toByteArray();
	}
}
