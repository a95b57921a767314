package de.obvara.pdf.font;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.cff.CFFType1Font;
import org.apache.fontbox.type1.Type1Font;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.MappedEncoding;

/**
 * A Type 1 font (also Multiple Master). The 14 standard fonts are Type 1 fonts that need not
 * be embedded.
 */
public class PDFontType1 extends PDFont {

	public static final String FONT_Courier = "Courier"; //$NON-NLS-1$

	public static final String FONT_Courier_Bold = "Courier-Bold"; //$NON-NLS-1$

	public static final String FONT_Courier_BoldOblique = "Courier-BoldOblique"; //$NON-NLS-1$

	public static final String FONT_Courier_Oblique = "Courier-Oblique"; //$NON-NLS-1$

	public static final String FONT_Helvetica = "Helvetica"; //$NON-NLS-1$

	public static final String FONT_Helvetica_Bold = "Helvetica-Bold"; //$NON-NLS-1$

	public static final String FONT_Helvetica_BoldOblique = "Helvetica-BoldOblique"; //$NON-NLS-1$

	public static final String FONT_Helvetica_Oblique = "Helvetica-Oblique"; //$NON-NLS-1$

	public static final String FONT_Symbol = "Symbol"; //$NON-NLS-1$

	public static final String FONT_Times_Bold = "Times-Bold"; //$NON-NLS-1$

	public static final String FONT_Times_BoldItalic = "Times-BoldItalic"; //$NON-NLS-1$

	public static final String FONT_Times_Italic = "Times-Italic"; //$NON-NLS-1$

	public static final String FONT_Times_Roman = "Times-Roman"; //$NON-NLS-1$

	public static final String FONT_ZapfDingbats = "ZapfDingbats"; //$NON-NLS-1$

	/** The names of the 14 standard fonts. */
	public static final String[] FONT_BUILTINS = new String[] { FONT_Courier, FONT_Courier_Bold,
			FONT_Courier_BoldOblique, FONT_Courier_Oblique, FONT_Helvetica, FONT_Helvetica_Bold,
			FONT_Helvetica_BoldOblique, FONT_Helvetica_Oblique, FONT_Symbol, FONT_Times_Bold,
			FONT_Times_BoldItalic, FONT_Times_Italic, FONT_Times_Roman, FONT_ZapfDingbats };

	/**
	 * A new standard font (not embedded). Fonts other than Symbol and ZapfDingbats get the
	 * WinAnsiEncoding.
	 *
	 * @param name a standard font name or alias
	 * @return the new font
	 */
	public static PDFontType1 createNew(String name) {
		PDFontType1 font = (PDFontType1) PDFont.META.createNew();
		font.setBaseFont(name);
		// Names starting with Symbol or ZapfDingbats keep the font's own encoding; every other
		// name gets WinAnsiEncoding.
		if (!name.startsWith(FONT_Symbol) && !name.startsWith(FONT_ZapfDingbats)) {
			font.setEncoding(de.obvara.pdf.encoding.WinAnsiEncoding.UNIQUE);
		}
		return font;
	}

	/**
	 * @return true if <code>name</code> is the name of a standard font or an alias of it (such
	 *         as "Arial" for Helvetica)
	 */
	public static boolean isBuiltinAlias(String name) {
		// The name is passed through stripSubsetPrefix before lookup, so prefixed and aliased
		// names match too.
		return name != null && Standard14Fonts.containsName(stripSubsetPrefix(name));
	}

	/**
	 * @return true if <code>name</code> is exactly one of the 14 standard font names
	 */
	public static boolean isBuiltin(String name) {
		// Exact, case-sensitive comparison: aliases such as "Arial" give false here, unlike
		// isBuiltinAlias.
		for (String builtin : FONT_BUILTINS) {
			if (builtin.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private Encoding programEncoding;

	/**
	 * Kept apart from programEncoding because null is a valid result; a font without a readable
	 * program is read only once.
	 */
	private boolean programEncodingRead;

	protected PDFontType1(COSObject object) {
		super(object);
	}

	/**
	 * The encoding of the embedded font program, else the one of the standard font.
	 */
	@Override
	protected Encoding getBuiltinEncoding() {
		// The font program is read lazily on first use; later calls return the cached result.
		if (!programEncodingRead) {
			programEncodingRead = true;
			programEncoding = readProgramEncoding();
		}
		return programEncoding != null ? programEncoding : super.getBuiltinEncoding();
	}

	/**
	 * The encoding of the embedded program, from /FontFile (Type 1) or /FontFile3 (CFF); null
	 * without a descriptor, without a program or when it cannot be parsed.
	 */
	protected Encoding readProgramEncoding() {
		COSObject descriptorCos = cosGetField(DK_FontDescriptor);
		if (descriptorCos.isNull()) {
			return null;
		}
		PDFontDescriptor descriptor = PDFontDescriptor.META.createFromCos(descriptorCos);
		if (descriptor == null) {
			return null;
		}
		try {
			org.apache.fontbox.encoding.Encoding encoding = null;
			COSStream fontFile = descriptor.cosGetField(PDFontDescriptorEmbedded.DK_FontFile).asStream();
			COSStream fontFile3 = descriptor.cosGetField(PDFontDescriptorEmbedded.DK_FontFile3).asStream();
			// /FontFile wins when both entries are present.
			if (fontFile != null) {
				byte[] bytes = fontFile.getDecodedBytes();
				COSObject length1 = fontFile.getDict().get(COSName.create("Length1")); //$NON-NLS-1$
				COSObject length2 = fontFile.getDict().get(COSName.create("Length2")); //$NON-NLS-1$
				// Length1 is the clear-text and Length2 the encrypted portion of a Type 1 file;
				// without both the segments cannot be split.
				if (length1 instanceof COSNumber && length2 instanceof COSNumber) {
					// Both lengths are clamped to the data, e.g. 100 bytes with Length1 60 and
					// Length2 80 give segments 0..60 and 60..100. Negative lengths end in the
					// catch.
					int l1 = Math.min(((COSNumber) length1).intValue(), bytes.length);
					int l2 = Math.min(((COSNumber) length2).intValue(), bytes.length - l1);
					encoding = Type1Font.createWithSegments(Arrays.copyOfRange(bytes, 0, l1),
							Arrays.copyOfRange(bytes, l1, l1 + l2)).getEncoding();
				}
			} else if (fontFile3 != null) {
				List<CFFFont> fonts = new CFFParser().parse(new RandomAccessReadBuffer(fontFile3
						.getDecodedBytes()));
				// Only the first font of the CFF set, and only a CFFType1Font, supplies a
				// code-to-name encoding.
				if (!fonts.isEmpty() && fonts.get(0) instanceof CFFType1Font) {
					encoding = ((CFFType1Font) fonts.get(0)).getEncoding();
				}
			}
			if (encoding == null) {
				return null;
			}
			// The code-to-name map of the program, under a fixed encoding name.
			return new MappedEncoding(COSName.create("FontProgramEncoding"), //$NON-NLS-1$
					encoding.getCodeToNameMap());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type1;
	}
}
