package de.obvara.pdf.fixes;

import de.obvara.pdf.app.font.SubsetTTFontsUsedCharacters;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is the default handler for the operation calling a general error
 * handler about a not embedded font.
 * 
 * 
 */
public class PDFixEmbedAllFonts extends PDDocFix {
	/**
	 * When set, the document's TrueType fonts are cut down to the characters actually used once
	 * embedding is done.
	 */
	private boolean embedUsedOnly;

	/** A list with all fontbeans to embed */
	private List fontbeans;

	public PDFixEmbedAllFonts(Object owner, PDDocument doc) {
		super(owner, doc);
	}

	@Override
	protected String process() {
		// Without preset beans, each used font gets a bean spanning its FirstChar to LastChar, so
		// widths are refilled for its whole declared range.
		List beans = getFontbeans();
		if (beans == null) {
			List fonts = PDFontTools.getUsedFonts(getPDDoc(), true);
			// create fontbean list if it is null. The result should be filled
			// with the first char and last char of pdfont.
			beans = new ArrayList();
			Iterator it = fonts.iterator();
			while (it.hasNext()) {
				PDFont pdFont = (PDFont) it.next();
				FontMetricsBean bean = new FontMetricsBean();
				bean.setFont(pdFont);
				bean.setMin(pdFont.getFirstChar());
				bean.setMax(pdFont.getLastChar());
				beans.add(bean);
			}
		}

		// Stops a font that appears in several beans from being embedded twice. Only the keys are
		// used.
		Map<PDFont, String> alreadyEmbedded = new HashMap<PDFont, String>();

		Iterator iter = beans.iterator();
		while (iter.hasNext()) {
			FontMetricsBean bean = (FontMetricsBean) iter.next();
			PDFont pdFont = bean.getFont();
			if (pdFont.isEmbedded() || alreadyEmbedded.containsKey(pdFont)) {
				continue;
			}
			try {
				// Widths are refilled only after embedding succeeds, and the document is marked
				// dirty only after both steps succeed.
				PlatformFontTools.embedFontFile(pdFont);
				// font was embedded, fill with new values
				PDFixFontMetrics.fillWidths(pdFont, bean.getMin(),
						bean.getMax());
				getPDDoc().cosGetDoc().stGetDoc().setDirty(true);
				alreadyEmbedded.put(pdFont, ""); //$NON-NLS-1$
			} catch (IOException e) {
				// A font that cannot be embedded is reported and skipped, and the result stays
				// FIXED.
				Reporter.get().reportError("Font not found", //$NON-NLS-1$
						pdFont.getFontName(), e, 0);
			}
		}

		// Subsetting runs after all embedding, over the whole document. A failure is reported but
		// does not change the result.
		if (isEmbedUsedOnly()) {
			IFunctor subsetFunctor = new SubsetTTFontsUsedCharacters();
			IFunctorCall call = FunctorCall.create(getPDDoc(), new Object[0]);
			try {
				subsetFunctor.perform(call);
			} catch (FunctorException e) {
				Reporter.get().reportError("Strict subsetting failed", //$NON-NLS-1$
						"", e, 0); //$NON-NLS-1$
			}
		}
		return Fix.FIXED;
	}

	/**
	 * Subset the fonts to the actually used chars.
	 * 
	 * @param embedUsedOnly
	 *            The embedUsedOnly to set.
	 */
	public void setEmbedUsedOnly(boolean embedUsedOnly) {
		this.embedUsedOnly = embedUsedOnly;
	}

	/**
	 * @return Returns the embedUsedOnly.
	 */
	public boolean isEmbedUsedOnly() {
		return embedUsedOnly;
	}

	/**
	 * @param fontbeans
	 *            The fontbeans to set.
	 */
	public void setFontbeans(List fontbeans) {
		this.fontbeans = fontbeans;
	}

	/**
	 * @return Returns the fontbeans.
	 */
	public List getFontbeans() {
		return fontbeans;
	}
}
