package de.obvara.pdf.encoding;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.MacExpertEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A single byte encoding given by the glyph names of its 256 codes. Glyph names map to
 * Unicode by the Adobe Glyph List.
 */
public class MappedEncoding extends Encoding {

	public static final MappedEncoding MAC_EXPERT = new MappedEncoding(
			Encoding.CN_MacExpertEncoding, MacExpertEncoding.INSTANCE, false);

	public static final MappedEncoding MAC_ROMAN = new MappedEncoding(
			Encoding.CN_MacRomanEncoding, MacRomanEncoding.INSTANCE, false);

	public static final MappedEncoding PDFDOC = createPDFDoc();

	public static final MappedEncoding STANDARD = new MappedEncoding(
			Encoding.CN_StandardEncoding, StandardEncoding.INSTANCE, false);

	/** The built-in encoding of the Symbol font. */
	public static final MappedEncoding SYMBOL = new MappedEncoding(
			COSName.constant("SymbolEncoding"), SymbolEncoding.INSTANCE, false); //$NON-NLS-1$

	/** The built-in encoding of the ZapfDingbats font. */
	public static final MappedEncoding ZAPFDINGBATS = new MappedEncoding(
			COSName.constant("ZapfDingbatsEncoding"), ZapfDingbatsEncoding.INSTANCE, true); //$NON-NLS-1$

	private static MappedEncoding createPDFDoc() {
		// PDFDocEncoding is WinAnsi for the printable Latin-1 range; the codes 0x7f-0x9f differ (0x7f,
		// a bullet in WinAnsi, is undefined)
		Map<Integer, String> codeToName = new HashMap<Integer, String>(
				org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding.INSTANCE.getCodeToNameMap());
		// These 32 names fill 0x80 to 0x9f in order; the final null leaves 0x9f without a glyph.
		String[] names = { "bullet", "dagger", "daggerdbl", "ellipsis", "emdash", "endash", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"florin", "fraction", "guilsinglleft", "guilsinglright", "minus", "perthousand", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"quotedblbase", "quotedblleft", "quotedblright", "quoteleft", "quoteright", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"quotesinglbase", "trademark", "fi", "fl", "Lslash", "OE", "Scaron", "Ydieresis", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"Zcaron", "dotlessi", "lslash", "oe", "scaron", "zcaron", null }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < names.length; i++) {
			codeToName.put(0x80 + i, names[i]);
		}
		// 0x7f is removed afterwards; the loop above never touches it.
		codeToName.remove(0x7f);
		return new MappedEncoding(Encoding.CN_PDFDocEncoding, codeToName);
	}

	protected static int toUnicode(String glyphName, boolean dingbats) {
		if (glyphName == null) {
			return -1;
		}
		// For dingbats, the ZapfDingbats list is tried before the Adobe Glyph List.
		String text = dingbats ? GlyphList.getZapfDingbats().toUnicode(glyphName) : null;
		if (text == null) {
			text = GlyphList.getAdobeGlyphList().toUnicode(glyphName);
		}
		if (text == null || text.isEmpty()) {
			return -1;
		}
		// Only the first code point is kept, so a name standing for several characters maps to its
		// first one.
		return text.codePointAt(0);
	}

	private final boolean dingbats;

	/**
	 * glyphNames and unicodes are parallel tables indexed by code 0..255; -1 in unicodes means no
	 * character.
	 */
	private final String[] glyphNames = new String[256];

	private final Map<String, Integer> nameToCode = new HashMap<String, Integer>();

	private final COSName name;

	private final int[] unicodes = new int[256];

	private final Map<Integer, Integer> unicodeToCode = new HashMap<Integer, Integer>();

	protected MappedEncoding(COSName name, org.apache.pdfbox.pdmodel.font.encoding.Encoding base,
			boolean dingbats) {
		this.name = name;
		this.dingbats = dingbats;
		// Every code starts at -1 so undefined codes do not decode to U+0000.
		for (int code = 0; code < 256; code++) {
			unicodes[code] = -1;
		}
		if (base != null) {
			for (Map.Entry<Integer, String> entry : base.getCodeToNameMap().entrySet()) {
				int code = entry.getKey();
				// Codes outside one byte are ignored.
				if (code >= 0 && code < 256) {
					define(code, entry.getValue());
				}
			}
		}
	}

	/**
	 * An encoding with the glyph names of <code>codeToName</code> (such as the built-in
	 * encoding of a font program).
	 */
	public MappedEncoding(COSName name, Map<Integer, String> codeToName) {
		this.name = name;
		this.dingbats = false;
		for (int code = 0; code < 256; code++) {
			unicodes[code] = -1;
		}
		for (Map.Entry<Integer, String> entry : codeToName.entrySet()) {
			int code = entry.getKey();
			if (code >= 0 && code < 256) {
				define(code, entry.getValue());
			}
		}
	}

	protected MappedEncoding(COSName name, MappedEncoding base) {
		this.name = name;
		// The dingbats flag is inherited, so differences resolve names the same way as the base.
		this.dingbats = base != null && base.dingbats;
		for (int code = 0; code < 256; code++) {
			unicodes[code] = -1;
			if (base != null && base.glyphNames[code] != null) {
				// Only names are copied; define recomputes the Unicode values and reverse maps.
				define(code, base.glyphNames[code]);
			}
		}
	}

	@Override
	public COSObject cosGetObject() {
		return name;
	}

	/**
	 * Map <code>code</code> to <code>glyphName</code>.
	 */
	protected void define(int code, String glyphName) {
		String old = glyphNames[code];
		if (old != null) {
			nameToCode.remove(old);
			if (unicodes[code] >= 0) {
				unicodeToCode.remove(unicodes[code]);
			}
		}
		glyphNames[code] = glyphName;
		unicodes[code] = toUnicode(glyphName, dingbats);
		if (glyphName != null) {
			// For a name on several codes, the first code defined keeps it.
			nameToCode.putIfAbsent(glyphName, code);
		}
		if (unicodes[code] >= 0) {
			// prefer the lowest code for a character
			Integer present = unicodeToCode.get(unicodes[code]);
			// A character on several codes is encoded with the lowest: with U+0041 on 65 and 200,
			// 65 is used.
			if (present == null || present > code) {
				unicodeToCode.put(unicodes[code], code);
			}
		}
	}

	@Override
	public int getDecoded(int code) {
		// Out-of-range codes give -1 instead of an index error.
		if (code < 0 || code > 255) {
			return -1;
		}
		return unicodes[code];
	}

	@Override
	public int getEncoded(int unicode) {
		Integer code = unicodeToCode.get(unicode);
		// A no-break space falls back to the code of an ordinary space when the encoding has no
		// code for it.
		if (code == null && unicode == 0xa0) {
			code = unicodeToCode.get(0x20);
		}
		return code == null ? -1 : code;
	}

	@Override
	public int getEncoded(String glyphName) {
		Integer code = nameToCode.get(glyphName);
		return code == null ? -1 : code;
	}

	@Override
	public String getGlyphName(int code) {
		if (code < 0 || code > 255) {
			return null;
		}
		return glyphNames[code];
	}

	@Override
	public String getName() {
		return name.stringValue();
	}
}
