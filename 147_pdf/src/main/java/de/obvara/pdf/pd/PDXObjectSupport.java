package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * Helpers shared by the stream based PD classes (XObjects, patterns,
 * embedded files).
 */
final class PDXObjectSupport {

	/**
	 * Shared /Type value of XObject streams.
	 */
	static final COSName CN_Type_XObject = COSName.constant("XObject"); //$NON-NLS-1$

	private PDXObjectSupport() {
	}

	/**
	 * The /Subtype of a stream based XObject, or null.
	 */
	static COSName subtype(COSObject object) {
		// Non-stream objects yield null, as does a stream whose /Subtype is not a name.
		COSStream stream = object.asStream();
		if (stream == null) {
			return null;
		}
		COSDictionary dict = stream.getDict();
		return dict.get(PDObject.DK_Subtype).asName();
	}

	static COSStream newStream() {
		return COSStream.create(null);
	}
}
