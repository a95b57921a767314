package de.obvara.pdf.platform.cwt.font;

import java.io.IOException;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.HorizontalMetricsTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.PostScriptTable;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.font.FontDescriptorFlags;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;

/**
 * A TrueType font program read for the metrics a PDF font needs (widths for an encoding,
 * descriptor values).
 */
public class TrueTypeFontData {

	private final byte[] data;

	private final TrueTypeFont ttf;

	public TrueTypeFontData(byte[] data) throws IOException {
		this.data = data;
		// "OTTO" marks an OpenType program with CFF outlines, which needs the OTF parser; every
		// other program goes to the TrueType parser.
		boolean cff = data.length > 4 && data[0] == 'O' && data[1] == 'T' && data[2] == 'T'
				&& data[3] == 'O';
		this.ttf = cff ? new OTFParser().parse(new RandomAccessReadBuffer(data))
				: new TTFParser().parse(new RandomAccessReadBuffer(data));
	}

	/**
	 * Write /FirstChar, /LastChar, /Widths for <code>encoding</code> and a font descriptor
	 * (with the program if <code>embed</code>: TrueType outlines as /FontFile2, CFF outlines as
	 * /FontFile3 of subtype OpenType) to <code>font</code>.
	 */
	public void applyTo(PDFont font, Encoding encoding, boolean embed) throws IOException {
		// This converts font units to the PDF glyph space of 1000 per em. With 2048 units per em,
		// an advance of 1229 becomes round(1229 * 0.488) = 600.
		float scale = 1000f / ttf.getUnitsPerEm();
		CmapLookup cmap = ttf.getUnicodeCmapLookup(false);
		HorizontalMetricsTable hmtx = ttf.getHorizontalMetrics();
		// Widths cover codes 32 to 255 only, which is 224 entries, at index code - 32.
		float[] widths = new float[256 - 32];
		for (int code = 32; code < 256; code++) {
			int unicode = encoding.getDecoded(code);
			// Codes the encoding doesn't map, and fonts without a usable cmap, get the width of
			// glyph 0. Without hmtx every width is 0.
			int gid = unicode < 0 || cmap == null ? 0 : cmap.getGlyphId(unicode);
			widths[code - 32] = hmtx == null ? 0 : Math.round(hmtx.getAdvanceWidth(gid) * scale);
		}
		font.setWidths(32, widths);
		PDFontDescriptor descriptor = font.getFontDescriptor();
		// A new descriptor is attached when the font has none stored under /FontDescriptor.
		if (descriptor == null || font.cosGetField(PDFont.DK_FontDescriptor).isNull()) {
			descriptor = PDFontDescriptor.META.createNew();
			font.setFontDescriptor(descriptor);
		}
		descriptor.setFontName(font.getFontName());
		HeaderTable head = ttf.getHeader();
		if (head != null) {
			descriptor.setFontBB(new CDSRectangle(head.getXMin() * scale, head.getYMin() * scale,
					head.getXMax() * scale, head.getYMax() * scale));
		}
		OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
		// Nonsymbolic is always set, because the widths are built for a text encoding; Symbolic is
		// never set.
		int flags = FontDescriptorFlags.Bit_Nonsymbolic;
		if (os2 != null) {
			descriptor.setAscent(Math.round(os2.getTypoAscender() * scale));
			descriptor.setDescent(Math.round(os2.getTypoDescender() * scale));
			// A cap height of 0 falls back to the typographic ascender.
			descriptor.setCapHeight(Math.round((os2.getCapHeight() == 0 ? os2.getTypoAscender()
					: os2.getCapHeight()) * scale));
			descriptor.setXHeight(Math.round(os2.getHeight() * scale));
			// StemV is not in the font, so it is estimated: 120 for weight class 600 and up, else
			// 80.
			descriptor.setStemV(os2.getWeightClass() >= 600 ? 120 : 80);
		} else if (ttf.getHorizontalHeader() != null) {
			descriptor.setAscent(Math.round(ttf.getHorizontalHeader().getAscender() * scale));
			descriptor.setDescent(Math.round(ttf.getHorizontalHeader().getDescender() * scale));
			descriptor.setCapHeight(Math.round(ttf.getHorizontalHeader().getAscender() * scale));
			descriptor.setStemV(80);
		}
		PostScriptTable post = ttf.getPostScript();
		if (post != null) {
			descriptor.setItalicAngle(post.getItalicAngle());
			if (post.getIsFixedPitch() != 0) {
				flags |= FontDescriptorFlags.Bit_FixedPitch;
			}
			if (post.getItalicAngle() != 0) {
				flags |= FontDescriptorFlags.Bit_Italic;
			}
		}
		descriptor.setFlagsValue(flags);
		if (embed) {
			if (isTrueTypeOutlines()) {
				descriptor.setFontFile2(data);
			} else {
				descriptor.setFontFile3(data, "OpenType"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the font program
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @return the PostScript name of the font (without spaces)
	 */
	public String getPostScriptName() throws IOException {
		String name = ttf.getName();
		return name == null ? null : name.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the parsed font
	 */
	public TrueTypeFont getTrueTypeFont() {
		return ttf;
	}

	/**
	 * @return true if the font has TrueType outlines ("glyf"), false for CFF outlines
	 */
	public boolean isTrueTypeOutlines() {
		return ttf.getTableMap().containsKey("glyf"); //$NON-NLS-1$
	}
}
