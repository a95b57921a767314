package de.obvara.pdf.app.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontTrueType;

/**
 * Subsetting of embedded TrueType fonts. A "dedicated" font is made for a single use (such as
 * one appearance), so it may be cut down to the characters used there.
 */
public class SubsetFontTools {

	/** The font attribute marking a dedicated font. */
	public static final String ATTR_DEDICATED = "dedicated"; //$NON-NLS-1$

	/**
	 * One shared generator; tags are random and not checked for uniqueness.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * @return a subset tag of six capital letters
	 */
	protected static String createSubsetTag() {
		// Six letters from A to Z give 26^6 = 308,915,776 possible tags.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append((char) ('A' + RANDOM.nextInt(26)));
		}
		return sb.toString();
	}

	/**
	 * @return true if <code>font</code> is marked as dedicated
	 */
	public static boolean isDedicated(PDFont font) {
		return Boolean.TRUE.equals(font.getAttribute(ATTR_DEDICATED));
	}

	/**
	 * Mark <code>font</code> as dedicated (or not).
	 */
	public static void setDedicated(PDFont font, boolean dedicated) {
		// Clearing stores null, so isDedicated is false afterwards.
		font.setAttribute(ATTR_DEDICATED, dedicated ? Boolean.TRUE : null);
	}

	/**
	 * Cut the embedded TrueType program of <code>font</code> down to the characters of
	 * <code>codes</code> (index is the code). The font gets a subset tag.
	 *
	 * @return true if the font was subset
	 */
	public static boolean subsetFont(PDFont font, boolean[] codes) throws IOException {
		if (!(font instanceof PDFontTrueType) || codes == null) {
			return false;
		}
		PDFontDescriptor descriptor = font.getFontDescriptor();
		byte[] program = descriptor == null ? null : descriptor.getFontFile2();
		if (program == null) {
			return false;
		}
		Set<Integer> unicodes = new HashSet<Integer>();
		// Only codes 0 to 255 are read. A longer array is cut at 256, and a shorter one is read to
		// its length.
		for (int code = 0; code < Math.min(256, codes.length); code++) {
			if (codes[code]) {
				int unicode = font.getEncoding().getDecoded(code);
				// Codes the encoding cannot map to Unicode (a negative result) are left out of the
				// subset.
				if (unicode >= 0) {
					unicodes.add(unicode);
				}
			}
		}
		// If parsing or writing throws, the program and the name are left unchanged.
		TrueTypeFont ttf = new TTFParser(true).parse(new RandomAccessReadBuffer(program));
		try {
			TTFSubsetter subsetter = new TTFSubsetter(ttf);
			subsetter.addAll(unicodes);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			subsetter.writeToStream(out);
			descriptor.setFontFile2(out.toByteArray());
		} finally {
			// Released whether or not subsetting succeeded.
			ttf.close();
		}
		// A font without a name is tagged as "Font", so the result looks like "QWERTY+Font".
		String name = PDFont.stripSubsetPrefix(font.getFontName() == null ? "Font" : font //$NON-NLS-1$
				.getFontName());
		String tagged = createSubsetTag() + "+" + name; //$NON-NLS-1$
		// BaseFont and the descriptor's FontName get the same tagged name.
		font.setBaseFont(tagged);
		descriptor.setFontName(tagged);
		return true;
	}

	/**
	 * Subset <code>font</code> to the characters written with <code>creator</code>, if it is
	 * dedicated and embedded.
	 */
	public static void subsetDedicatedFont(PDFont font, CSCreator creator) {
		// Only a dedicated font is cut down, since a shared font may show characters this creator
		// never wrote.
		if (!isDedicated(font) || !font.isEmbedded()) {
			return;
		}
		boolean[] codes = creator.getUsedCodes(font);
		if (codes == null) {
			return;
		}
		// I/O and runtime failures do not leave this method.
		try {
			subsetFont(font, codes);
		} catch (IOException | RuntimeException e) {
			// the full font stays embedded
		}
	}

	private SubsetFontTools() {
	}
}
