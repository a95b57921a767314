package de.obvara.pdf.app.font;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceAdapter;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontTrueType;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Subsets the embedded (simple) TrueType fonts of a document (the receiver of the call) to the
 * characters used in the page contents and annotation appearances.
 */
public class SubsetTTFontsUsedCharacters implements IFunctor {

	/** Collects the codes shown per font. */
	protected static class UsedCodesCollector extends CSDeviceAdapter {

		private PDFont font;

		private final Map<COSObject, boolean[]> used;

		public UsedCodesCollector(Map<COSObject, boolean[]> used) {
			this.used = used;
		}

		protected void mark(byte[] bytes) {
			// Text shown before any font is set, or in a font that is not TrueType, is ignored.
			if (font == null || !(font instanceof PDFontTrueType)) {
				return;
			}
			// Keys are dereferenced so a font reached through different references shares one set.
			// Each byte is one code, hence 256 entries.
			boolean[] codes = used.computeIfAbsent(font.cosGetObject().dereference(),
					k -> new boolean[256]);
			for (byte b : bytes) {
				codes[b & 0xff] = true;
			}
		}

		@Override
		public void textSetFont(COSName name, PDFont newFont, float size) {
			this.font = newFont;
		}

		@Override
		public void textShow(byte[] text, int offset, int length) {
			// Only the shown slice is marked, not the whole buffer.
			byte[] bytes = new byte[length];
			System.arraycopy(text, offset, bytes, 0, length);
			mark(bytes);
		}

		@Override
		public void textShowArray(COSArray array) {
			for (int i = 0; i < array.size(); i++) {
				// Non-string elements, such as the number adjustments between strings, are
				// skipped.
				if (array.get(i) instanceof COSString) {
					mark(((COSString) array.get(i)).byteValue());
				}
			}
		}
	}

	public SubsetTTFontsUsedCharacters() {
		super();
	}

	protected void collect(CSContent content, PDResources resources,
			Map<COSObject, boolean[]> used) {
		if (content == null) {
			return;
		}
		try {
			// A new interpreter is made for each content, but all of them share one map.
			new CSDeviceBasedInterpreter(null, new UsedCodesCollector(used)).process(content,
					resources);
		} catch (CSException e) {
			// what was read so far counts
		}
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		PDDocument doc = (PDDocument) call.getReceiver();
		Map<COSObject, boolean[]> used = new HashMap<COSObject, boolean[]>();
		// All pages and appearances are scanned before any font is cut, so a shared font keeps
		// every character used anywhere.
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			collect(page.getContentStream(), page.getResources(), used);
			for (PDAnnotation annotation : page.getAnnotations()) {
				PDAppearance appearance = annotation.getAppearance();
				if (appearance == null) {
					continue;
				}
				for (Object form : appearance.getForms()) {
					collect(((PDForm) form).getContentStream(), ((PDForm) form).getResources(), used);
				}
			}
		}
		List<PDFont> fonts = PDFontTools.getUsedFonts(doc, true);
		for (PDFont font : fonts) {
			boolean[] codes = used.get(font.cosGetObject().dereference());
			// A font with no collected codes is left whole rather than cut to nothing.
			if (codes == null || !font.isEmbedded() || !(font instanceof PDFontTrueType)) {
				continue;
			}
			// A name that changes when its prefix is stripped already carries a tag and is not
			// subset again.
			if (font.getFontName() != null
					&& !PDFont.stripSubsetPrefix(font.getFontName()).equals(font.getFontName())) {
				// already a subset
				continue;
			}
			try {
				SubsetFontTools.subsetFont(font, codes);
			} catch (IOException | RuntimeException e) {
				// Unlike subsetDedicatedFont, a failure ends the whole run; fonts handled before
				// it stay subset.
				throw new FunctorException("subsetting " + font.getFontName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}
}
