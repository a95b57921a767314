package de.obvara.pdf.encoding;

import java.io.ByteArrayOutputStream;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The mapping between character codes in a string shown with a font and the characters
 * (Unicode) and glyph names they stand for.
 */
public abstract class Encoding {

	public static final COSName CN_WinAnsiEncoding = COSName.constant("WinAnsiEncoding"); //$NON-NLS-1$

	public static final COSName CN_MacRomanEncoding = COSName.constant("MacRomanEncoding"); //$NON-NLS-1$

	public static final COSName CN_MacExpertEncoding = COSName.constant("MacExpertEncoding"); //$NON-NLS-1$

	public static final COSName CN_StandardEncoding = COSName.constant("StandardEncoding"); //$NON-NLS-1$

	public static final COSName CN_PDFDocEncoding = COSName.constant("PDFDocEncoding"); //$NON-NLS-1$

	public static final COSName CN_Identity_H = COSName.constant("Identity-H"); //$NON-NLS-1$

	public static final COSName CN_Identity_V = COSName.constant("Identity-V"); //$NON-NLS-1$

	public static final COSName CN_Type_Encoding = COSName.constant("Encoding"); //$NON-NLS-1$

	public static final COSName DK_BaseEncoding = COSName.constant("BaseEncoding"); //$NON-NLS-1$

	public static final COSName DK_Differences = COSName.constant("Differences"); //$NON-NLS-1$

	/**
	 * The encoding described by <code>object</code> (a name or an encoding dictionary),
	 * <code>null</code> if it describes none.
	 *
	 * @param object the /Encoding value of a font
	 * @param base the encoding a dictionary without /BaseEncoding differs from
	 * @return the encoding
	 */
	public static Encoding createFromCos(COSObject object, Encoding base) {
		if (object == null) {
			return null;
		}
		// Indirect references are resolved first; a missing or PDF null value gives no encoding.
		object = object.dereference();
		if (object == null || object.isNull()) {
			return null;
		}
		if (object.asName() != null) {
			return createNamed(object.asName());
		}
		COSDictionary dict = object.asDictionary();
		if (dict != null) {
			// Any dictionary is read as base plus /Differences.
			return new DifferenceEncoding(dict, base);
		}
		return null;
	}

	/**
	 * The encoding with the name <code>name</code> (WinAnsiEncoding, MacRomanEncoding,
	 * MacExpertEncoding, StandardEncoding, PDFDocEncoding, Identity-H/V), <code>null</code> for
	 * an unknown name.
	 */
	public static Encoding createNamed(COSName name) {
		if (name == null) {
			return null;
		}
		String text = name.stringValue();
		// Compared by text, so names not created via COSName.constant match as well.
		if (CN_WinAnsiEncoding.stringValue().equals(text)) {
			// The same instance is returned on every call.
			return WinAnsiEncoding.UNIQUE;
		}
		if (CN_MacRomanEncoding.stringValue().equals(text)) {
			return MappedEncoding.MAC_ROMAN;
		}
		if (CN_MacExpertEncoding.stringValue().equals(text)) {
			return MappedEncoding.MAC_EXPERT;
		}
		if (CN_StandardEncoding.stringValue().equals(text)) {
			return MappedEncoding.STANDARD;
		}
		if (CN_PDFDocEncoding.stringValue().equals(text)) {
			return MappedEncoding.PDFDOC;
		}
		if (CN_Identity_H.stringValue().equals(text) || CN_Identity_V.stringValue().equals(text)) {
			// A new instance per call, keeping the given name (H or V).
			return new IdentityEncoding(name);
		}
		// Unknown names give null, and so does createFromCos for them.
		return null;
	}

	protected Encoding() {
		super();
	}

	/**
	 * @return the COS representation of this encoding (a name or a dictionary)
	 */
	public abstract COSObject cosGetObject();

	/**
	 * Encode <code>text</code>; characters without a code are dropped.
	 *
	 * @param text the text
	 * @return the encoded bytes
	 */
	public byte[] encode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Stepping by code point keeps a surrogate pair together as one character; i advances by 1
		// or 2.
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			int code = getEncoded(cp);
			// Characters without a code are skipped silently, so the result can be shorter than
			// the text without any error.
			if (code < 0) {
				continue;
			}
			// Two-byte codes are written high byte first: 0x0102 gives 0x01, 0x02.
			if (getCodeSize() == 2) {
				out.write((code >> 8) & 0xff);
			}
			// For one-byte encodings only the low 8 bits are written.
			out.write(code & 0xff);
		}
		return out.toByteArray();
	}

	/**
	 * @return the number of bytes of one code (1 for simple fonts)
	 */
	public int getCodeSize() {
		return 1;
	}

	/**
	 * @param code the character code
	 * @return the Unicode code point for <code>code</code>, -1 if there is none
	 */
	public abstract int getDecoded(int code);

	/**
	 * @param unicode the Unicode code point
	 * @return the character code for <code>unicode</code>, -1 if there is none
	 */
	public abstract int getEncoded(int unicode);

	/**
	 * @param glyphName the glyph name
	 * @return the character code for <code>glyphName</code>, -1 if there is none
	 */
	public abstract int getEncoded(String glyphName);

	/**
	 * @param code the character code
	 * @return the glyph name for <code>code</code>, <code>null</code> if there is none
	 */
	public abstract String getGlyphName(int code);

	/**
	 * @return the name of this encoding
	 */
	public abstract String getName();

	/**
	 * @return true for the encodings of standard fonts and predefined names (no dictionary)
	 */
	public boolean isNamed() {
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}
}
