package de.obvara.pdf.font;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.fontbox.cmap.CMap;
import org.apache.fontbox.cmap.CMapParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.MappedEncoding;
import de.obvara.pdf.pd.PDObject;
import de.obvara.tools.attribute.AttributeMap;

/**
 * A font dictionary (/Type /Font). The subclasses stand for the font subtypes.
 * <p>
 * Widths are in glyph space (1/1000 of the font size).
 */
public abstract class PDFont extends PDObject {

	/**
	 * Chooses the class by the /Subtype of the font dictionary.
	 */
	public static class MetaClass extends PDObject.MetaClass<PDFont> {

		protected MetaClass() {
			super(PDFont.class);
		}

		/**
		 * A new Type 1 font dictionary (PDFont itself is abstract).
		 */
		@Override
		@SuppressWarnings("unchecked")
		public <R extends PDFont> R createNew() {
			de.obvara.pdf.cos.COSDictionary dict = de.obvara.pdf.cos.COSDictionary.create();
			dict.put(DK_Type, CN_Type_Font);
			dict.put(DK_Subtype, CN_Subtype_Type1);
			return (R) createFromCos(dict);
		}

		@Override
		protected Class<? extends PDFont> doResolveClass(COSObject object) {
			// A font given as a stream is resolved by the stream's dictionary. Anything that is
			// not a dictionary resolves to null.
			COSObject dict = object.asStream() != null ? object.asStream().getDict() : object;
			if (dict.asDictionary() == null) {
				return null;
			}
			String subtype = dict.asDictionary().get(DK_Subtype).stringValue();
			if (CN_Subtype_TrueType.stringValue().equals(subtype)) {
				return PDFontTrueType.class;
			}
			if (CN_Subtype_Type0.stringValue().equals(subtype)) {
				return PDFontType0.class;
			}
			if (CN_Subtype_Type3.stringValue().equals(subtype)) {
				return PDFontType3.class;
			}
			if (CN_Subtype_CIDFontType0.stringValue().equals(subtype)
					|| CN_Subtype_CIDFontType2.stringValue().equals(subtype)) {
				return PDFontCID.class;
			}
			// Type1, MMType1 and a missing or unknown /Subtype all resolve to PDFontType1.
			return PDFontType1.class;
		}
	}

	public static final MetaClass META = new MetaClass();

	public static final COSName CN_Type_Font = COSName.constant("Font"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Type1 = COSName.constant("Type1"); //$NON-NLS-1$

	public static final COSName CN_Subtype_MMType1 = COSName.constant("MMType1"); //$NON-NLS-1$

	public static final COSName CN_Subtype_TrueType = COSName.constant("TrueType"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Type0 = COSName.constant("Type0"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Type3 = COSName.constant("Type3"); //$NON-NLS-1$

	public static final COSName CN_Subtype_CIDFontType0 = COSName.constant("CIDFontType0"); //$NON-NLS-1$

	public static final COSName CN_Subtype_CIDFontType2 = COSName.constant("CIDFontType2"); //$NON-NLS-1$

	public static final COSName DK_BaseFont = COSName.constant("BaseFont"); //$NON-NLS-1$

	public static final COSName DK_DescendantFonts = COSName.constant("DescendantFonts"); //$NON-NLS-1$

	public static final COSName DK_Encoding = COSName.constant("Encoding"); //$NON-NLS-1$

	public static final COSName DK_FirstChar = COSName.constant("FirstChar"); //$NON-NLS-1$

	public static final COSName DK_FontDescriptor = COSName.constant("FontDescriptor"); //$NON-NLS-1$

	public static final COSName DK_LastChar = COSName.constant("LastChar"); //$NON-NLS-1$

	public static final COSName DK_ToUnicode = COSName.constant("ToUnicode"); //$NON-NLS-1$

	public static final COSName DK_Widths = COSName.constant("Widths"); //$NON-NLS-1$

	/** The attributes of font objects, by COS object (PD objects are short lived views). */
	private static final Map<COSObject, AttributeMap> ATTRIBUTES = new WeakHashMap<COSObject, AttributeMap>();

	/**
	 * Cached by getEncoding; setEncoding clears it so the next read sees the new /Encoding.
	 */
	private Encoding encoding;

	private CMap toUnicode;

	/**
	 * Kept apart from toUnicode so that a missing or unparsable /ToUnicode is looked up only once,
	 * even though toUnicode stays null.
	 */
	private boolean toUnicodeRead;

	protected PDFont(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Font;
	}

	/**
	 * Encode <code>text</code> for this font; characters it can't show are dropped.
	 */
	public byte[] encodeText(String text) {
		Encoding enc = getEncoding();
		return enc == null ? new byte[0] : enc.encode(text);
	}

	/**
	 * @return the metrics of the standard font this font names, <code>null</code> if it names
	 *         none
	 */
	protected FontMetrics getAFM() {
		String name = getFontName();
		// The subset prefix is stripped first, so "ABCDEF+Helvetica" counts as Helvetica.
		if (name == null || !Standard14Fonts.containsName(stripSubsetPrefix(name))) {
			return null;
		}
		return Standard14Fonts.getAFM(stripSubsetPrefix(name));
	}

	public Object getAttribute(Object key) {
		// Attributes are kept per COS object, so every short-lived view of the same dictionary
		// sees them. The entry goes once the COS object is unreachable. WeakHashMap is not thread
		// safe, so every access locks the map.
		synchronized (ATTRIBUTES) {
			AttributeMap map = ATTRIBUTES.get(cosGetObject());
			return map == null ? null : map.getAttribute(key);
		}
	}

	/**
	 * @return the encoding a font without /Encoding uses
	 */
	protected Encoding getBuiltinEncoding() {
		String name = getFontName();
		if (name != null) {
			String base = stripSubsetPrefix(name);
			// Prefix match, so names such as "Symbol,Bold" also get the symbol encoding.
			if (base.startsWith("Symbol")) { //$NON-NLS-1$
				return MappedEncoding.SYMBOL;
			}
			if (base.startsWith("ZapfDingbats")) { //$NON-NLS-1$
				return MappedEncoding.ZAPFDINGBATS;
			}
		}
		return MappedEncoding.STANDARD;
	}

	/**
	 * @return the number of bytes of one character code
	 */
	public int getCodeSize() {
		Encoding enc = getEncoding();
		return enc == null ? 1 : enc.getCodeSize();
	}

	/**
	 * @return the encoding of this font (the built-in one if there is no /Encoding)
	 */
	public Encoding getEncoding() {
		if (encoding == null) {
			// The built-in encoding is passed as the base the /Encoding entry builds on. If no
			// encoding can be made from /Encoding, the built-in one is used as is.
			encoding = Encoding.createFromCos(cosGetField(DK_Encoding), getBuiltinEncoding());
			if (encoding == null) {
				encoding = getBuiltinEncoding();
			}
		}
		return encoding;
	}

	/**
	 * @return the first code of /Widths
	 */
	public int getFirstChar() {
		// 0 if /FirstChar is missing.
		return getFieldInt(DK_FirstChar, 0);
	}

	/**
	 * @return the font descriptor; for a standard font without one a descriptor made from
	 *         the font metrics (not stored in the font)
	 */
	public PDFontDescriptor getFontDescriptor() {
		COSObject cos = cosGetField(DK_FontDescriptor);
		if (!cos.isNull()) {
			return PDFontDescriptor.META.createFromCos(cos);
		}
		// A descriptor made here is new on each call, so changes to it never reach the font.
		FontMetrics afm = getAFM();
		if (afm != null) {
			return PDFontDescriptor.createFromAFM(afm);
		}
		return null;
	}

	/**
	 * @return the /BaseFont name, <code>null</code> if there is none
	 */
	public String getFontName() {
		COSObject name = cosGetField(DK_BaseFont);
		return name.isNull() ? null : name.stringValue();
	}

	/**
	 * @return the family name: /FontFamily of the descriptor, else the font name up to its
	 *         style suffix ("-Bold", ",Italic")
	 */
	public String getFontFamilyName() {
		COSObject descriptor = cosGetField(DK_FontDescriptor);
		if (!descriptor.isNull()) {
			PDFontDescriptor fd = PDFontDescriptor.META.createFromCos(descriptor);
			if (fd != null && fd.getFontFamily() != null) {
				return fd.getFontFamily();
			}
		}
		String name = getFontNameNormalized();
		if (name == null) {
			return null;
		}
		// '-' is tried before ','. So "Times-Bold,Italic" gives "Times" and "Arial,Bold" gives
		// "Arial". index > 0 keeps a name starting with the separator whole.
		int index = name.indexOf('-');
		if (index < 0) {
			index = name.indexOf(',');
		}
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * @return the /BaseFont name without a subset prefix ("ABCDEF+")
	 */
	public String getFontNameNormalized() {
		String name = getFontName();
		return name == null ? null : stripSubsetPrefix(name);
	}

	/**
	 * @return the font type, such as "Type1" or "TrueType"
	 */
	public String getFontType() {
		COSName subtype = cosGetSubtype();
		return subtype == null ? null : subtype.stringValue();
	}

	/**
	 * @param code a character code
	 * @return the width of the glyph for <code>code</code> in glyph space
	 */
	public float getGlyphWidthEncoded(int code) {
		COSArray widths = cosGetField(DK_Widths).asArray();
		if (widths != null) {
			// Example: /FirstChar 32 and code 65 give index 33. Codes outside /Widths, or entries
			// that are not numbers, fall through to the standard metrics.
			int index = code - getFirstChar();
			if (index >= 0 && index < widths.size()) {
				COSObject width = widths.get(index);
				if (width instanceof COSNumber) {
					return ((COSNumber) width).floatValue();
				}
			}
		}
		FontMetrics afm = getAFM();
		if (afm != null) {
			String glyphName = getEncoding().getGlyphName(code);
			if (glyphName != null) {
				float width = afm.getCharacterWidth(glyphName);
				// A zero width from the metrics is returned only when there is no /Widths at all.
				// Otherwise /MissingWidth of the descriptor is used.
				if (width > 0 || widths == null) {
					return width;
				}
			}
		}
		PDFontDescriptor descriptor = getFontDescriptor();
		return descriptor == null ? 0 : descriptor.getMissingWidth();
	}

	/**
	 * @return the last code of /Widths
	 */
	public int getLastChar() {
		// 255 if /LastChar is missing.
		return getFieldInt(DK_LastChar, 255);
	}

	/**
	 * Read the next character code from <code>stream</code>.
	 *
	 * @return the glyphs of the code, <code>null</code> at the end of the stream
	 */
	public PDGlyphs getNextGlyphsEncoded(ByteArrayInputStream stream) throws IOException {
		int size = getCodeSize();
		int code = stream.read();
		if (code < 0) {
			return null;
		}
		// Codes are big-endian, e.g. size 2 with bytes 0x01 0x41 gives 0x0141. A code cut off at
		// the end of the stream keeps the bytes read, yet PDGlyphs still gets the full size.
		for (int i = 1; i < size; i++) {
			int next = stream.read();
			if (next < 0) {
				break;
			}
			code = (code << 8) | next;
		}
		return new PDGlyphs(this, code, size);
	}

	/**
	 * @param code a character code
	 * @return the text for <code>code</code>, <code>null</code> if unknown
	 */
	public String getUnicode(int code) {
		// /ToUnicode takes precedence over the encoding. The encoding is only asked when the CMap
		// has no text for the code.
		CMap cmap = getToUnicode();
		if (cmap != null) {
			String text = cmap.toUnicode(code);
			if (text != null) {
				return text;
			}
		}
		int unicode = getEncoding().getDecoded(code);
		if (unicode < 0) {
			return null;
		}
		return new String(Character.toChars(unicode));
	}

	protected CMap getToUnicode() {
		if (!toUnicodeRead) {
			// The flag is set before parsing, so a parse that throws is not repeated on later
			// calls.
			toUnicodeRead = true;
			COSStream stream = cosGetField(DK_ToUnicode).asStream();
			if (stream != null) {
				try {
					toUnicode = new CMapParser().parse(new RandomAccessReadBuffer(stream
							.getDecodedBytes()));
				} catch (IOException | RuntimeException e) {
					// Any parse failure is treated as no /ToUnicode, and getUnicode falls back to
					// the encoding.
					toUnicode = null;
				}
			}
		}
		return toUnicode;
	}

	/**
	 * @return true if the font program is part of the document
	 */
	public boolean isEmbedded() {
		COSObject cos = cosGetField(DK_FontDescriptor);
		if (cos.isNull()) {
			return false;
		}
		PDFontDescriptor descriptor = PDFontDescriptor.META.createFromCos(cos);
		return descriptor != null && descriptor.isEmbedded();
	}

	/**
	 * @return true for a font named as one of the 14 standard fonts (or an alias) and not
	 *         embedded
	 */
	public boolean isStandardFont() {
		// An embedded font with a standard name is not a standard font.
		return !isEmbedded() && getAFM() != null;
	}

	public Object setAttribute(Object key, Object value) {
		synchronized (ATTRIBUTES) {
			return ATTRIBUTES.computeIfAbsent(cosGetObject(), k -> new AttributeMap()).setAttribute(
					key, value);
		}
	}

	public Object removeAttribute(Object key) {
		synchronized (ATTRIBUTES) {
			AttributeMap map = ATTRIBUTES.get(cosGetObject());
			return map == null ? null : map.removeAttribute(key);
		}
	}

	/**
	 * Set the /BaseFont name.
	 */
	public void setBaseFont(String name) {
		cosSetField(DK_BaseFont, name == null ? null : COSName.create(name));
	}

	/**
	 * Set the encoding; <code>null</code> removes /Encoding (the built-in encoding applies).
	 */
	public void setEncoding(Encoding newEncoding) {
		// The cached encoding is dropped in both branches, so the next getEncoding reads the new
		// /Encoding or the built-in one.
		this.encoding = null;
		if (newEncoding == null) {
			cosRemoveField(DK_Encoding);
		} else {
			cosSetField(DK_Encoding, newEncoding.cosGetObject());
		}
	}

	/**
	 * Set the font descriptor.
	 */
	public void setFontDescriptor(PDFontDescriptor descriptor) {
		cosSetField(DK_FontDescriptor, descriptor == null ? null : descriptor.cosGetObject());
	}

	/**
	 * Set /FirstChar, /LastChar and /Widths.
	 */
	public void setWidths(int firstChar, float[] widths) {
		COSArray array = COSArray.create(widths.length);
		for (float width : widths) {
			array.add(de.obvara.pdf.cos.COSFixed.create(width));
		}
		cosSetField(DK_FirstChar, de.obvara.pdf.cos.COSInteger.create(firstChar));
		// Example: firstChar 32 with 3 widths gives /LastChar 34. An empty array gives firstChar -
		// 1.
		cosSetField(DK_LastChar, de.obvara.pdf.cos.COSInteger.create(firstChar + widths.length - 1));
		cosSetField(DK_Widths, array);
	}

	/**
	 * @return <code>name</code> without a subset prefix of six capitals and "+"
	 */
	public static String stripSubsetPrefix(String name) {
		// Example: "ABCDEF+Arial" gives "Arial". The name must be longer than 7, so a bare prefix
		// is kept. Any non-capital among the first six keeps the name, e.g. "abcdef+Arial".
		if (name.length() > 7 && name.charAt(6) == '+') {
			for (int i = 0; i < 6; i++) {
				char c = name.charAt(i);
				if (c < 'A' || c > 'Z') {
					return name;
				}
			}
			return name.substring(7);
		}
		return name;
	}

	@Override
	public String toString() {
		return getFontType() + " " + getFontName(); //$NON-NLS-1$
	}
}
