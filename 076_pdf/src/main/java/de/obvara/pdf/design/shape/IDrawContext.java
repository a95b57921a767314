package de.obvara.pdf.design.shape;

import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.IFontFactory;

/**
 * A context for support font handling for the {@link Shape} tree.
 *
 */
public interface IDrawContext {
	/**
	 * Registers a font that drawing uses, as part of the shared font handling.
	 */
	public void addFont(PDFont font);
	
	public IFontFactory getFontFactory();

	public ITextFormatProvider getTextFormatProvider();
}
