package com.rentatix.pdf.processor.fontreplacer;

import de.obvara.cwt.font.FontEnvironment;
import de.obvara.cwt.font.FontMapper;
import de.obvara.cwt.font.IFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.platform.cwt.font.FontConverterCwt2Pdf;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Replaces standard PDF fonts with non-standard fonts registered in the CWT
 * font environment.
 */
public class StandardFontToSubstitute implements Function<PDFont, PDFont> {

	private static final ILogger Log = PACKAGE.Log;

	private Map<IFont, PDFont> pdFontCache;

	public StandardFontToSubstitute() {
		this.pdFontCache = new HashMap<>();
	}

	/**
	 * If <code>original</code> is a standard PDF font, this method tries to find
	 * a font that CWT identifies as a substitute for the standard font.
	 * <p>
	 * The substitute is looked-up in the current font environment after
	 * registering the system and user fonts.
	 * <p>
	 * If no substitute is found or it cannot be converted, <code>original</code>
	 * is returned.
	 */
	@Override
	public PDFont apply(PDFont original) {
		if (!isStandardFont(original)) {
			return original;
		}
		// Runs on every standard font lookup, not once; the registering calls repeat per mapped
		// font.
		initializeFontEnvironment();
		IFont substitute = lookupSubstitute(original);
		if (substitute == null) {
			Log.warn("no substitute found for standard font {}", original);
			return original;
		}
		try {
			return toPDFont(substitute);
		} catch (FontFactoryException e) {
			Log.warn("failed to create PDF font for substitute (type={}, name={}) of standard font {}",
					substitute.getFontType(), substitute.getFontName(), original, e);
			return original;
		}
	}

	/**
	 * Initialize the font environment by registering system and user fonts with
	 * the {@link FontEnvironment}.
	 */
	private void initializeFontEnvironment() {
		FontEnvironment.get().registerSystemFonts();
		FontEnvironment.get().registerUserFonts();
	}

	private boolean isStandardFont(PDFont original) {
		// Only builtin Type1 aliases are treated as standard fonts; all others are returned
		// unchanged.
		return original instanceof PDFontType1 && PDFontType1.isBuiltinAlias(original.getFontName());
	}

	private IFont lookupSubstitute(PDFont original) {
		return FontMapper.get().lookupFont(original.getFontName());
	}

	private PDFont toPDFont(IFont substitute) throws FontFactoryException {
		// Caching by substitute means two standard fonts resolving to the same substitute share
		// one PDFont object.
		PDFont result = pdFontCache.get(substitute);
		if (result == null) {
			result = new FontConverterCwt2Pdf(substitute).getPdFont();
			pdFontCache.put(substitute, result);
		}
		return result;
	}

}
