package de.obvara.pdf.app.appearance.widget;

import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;

/**
 * Helpers to derive text formats for widget appearances from the default appearance of form
 * fields.
 */
public class LayoutTools {

	/**
	 * The text format of the default appearance of <code>field</code>.
	 */
	public static ITextFormatProvider createTextFormat(PDAcroFormField field) {
		// The values are read once here; the provider does not see later changes to the field's
		// default appearance.
		final PDFont font = field.getDefaultAppearanceFont();
		final float fontSize = field.getDefaultAppearanceFontSize();
		final float[] color = field.getDefaultAppearanceFontColor();
		return new ITextFormatProvider() {
			@Override
			public PDFont getFont() {
				return font;
			}

			@Override
			public float[] getFontColor() {
				return color;
			}

			@Override
			public float getFontSize() {
				return fontSize;
			}
		};
	}

	/**
	 * The font used when the provider has none.
	 */
	public static final String DEFAULT_FONT = "Helvetica"; //$NON-NLS-1$

	/**
	 * The font size used for automatic sizing (the text is laid out in this size and scaled to
	 * its box afterwards).
	 */
	public static final float DEFAULT_FONTSIZE = 12f;

	/**
	 * A layout text format for the settings of <code>provider</code> (which may be null). A font
	 * size of 0 switches to automatic sizing, missing font and color default to Helvetica and
	 * black.
	 */
	public static PDLTextFormat createTextFormat(ITextFormatProvider provider) {
		PDLTextFormat textFormat = new PDLTextFormat();
		PDFont font = provider == null ? null : provider.getFont();
		if (font == null) {
			font = PDFontTools.createBuiltinFont(DEFAULT_FONT);
		}
		textFormat.setFont(font);
		// A missing provider or a size of zero or less selects automatic sizing, laid out at
		// DEFAULT_FONTSIZE.
		float fontSize = provider == null ? 0 : provider.getFontSize();
		if (fontSize <= 0) {
			textFormat.setAutoFontSize(true);
			textFormat.setFontSize(DEFAULT_FONTSIZE);
		} else {
			textFormat.setFontSize(fontSize);
		}
		float[] color = provider == null ? null : provider.getFontColor();
		// One component, so the default is gray 0, which is black.
		textFormat.setColor(color == null ? new float[] { 0f } : color);
		return textFormat;
	}

	/**
	 * The text format of the default appearance of the field of <code>widget</code>.
	 */
	public static ITextFormatProvider createTextFormat(PDWidgetAnnotation widget) {
		// The values are those of the field's default appearance at the time of this call.
		return createTextFormat(widget.getAcroFormField());
	}

	private LayoutTools() {
		// tools
	}
}
