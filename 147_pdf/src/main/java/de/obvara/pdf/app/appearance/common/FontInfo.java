package de.obvara.pdf.app.appearance.common;

import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAcroFormField;

/**
 * Text format settings (font, size, color) for a form field or a text shape; each setting that is
 * null leaves the current or default value in place.
 */
public class FontInfo {

	private IFontFactory fontFactory;

	private String fontName;

	private String fontFamilyName;

	private String fontStyle;

	private Float fontSize;

	private float[] fontColor;

	/**
	 * Every setting starts null, so an initField or resolve with this instance changes nothing but
	 * can still pick fonts from the default factory.
	 */
	public FontInfo() {
		// the default font factory is looked up once
		this(null, FontOutlet.get().lookupFontFactory(null), null, null);
	}

	/**
	 * A negative font size counts as unset.
	 */
	public FontInfo(String fontName, IFontFactory fontFactory, float fontSize, float[] fontColor) {
		// Only negative sizes become null; 0 stays a set size and is passed on as 0.
		this(fontName, fontFactory, fontSize < 0 ? null : Float.valueOf(fontSize), fontColor);
	}

	public FontInfo(String fontName, IFontFactory fontFactory, Float fontSize, float[] fontColor) {
		super();
		this.fontName = fontName;
		this.fontFactory = fontFactory;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
	}

	/**
	 * The font selected by name, or by family and style; null when none is selected or the
	 * factory has no match.
	 */
	public PDFont createFont() {
		FontQuery query = createFontQuery();
		// Without a factory no font is made, even when a name is set.
		if (query == null || getFontFactory() == null) {
			return null;
		}
		try {
			PDFont font = getFontFactory().getFont(query);
			if (font != null) {
				// the font is chosen for this text, so its subset belongs to it alone
				SubsetFontTools.setDedicated(font, true);
			}
			return font;
		} catch (FontFactoryException e) {
			return null;
		}
	}

	protected FontQuery createFontQuery() {
		// The name wins; family and style are used only when no name is set, and either of them
		// alone is enough.
		if (getFontName() != null) {
			return new FontQuery(getFontName());
		}
		if (getFontFamilyName() != null || getFontStyle() != null) {
			return new FontQuery(getFontFamilyName(), getFontStyle());
		}
		return null;
	}

	public float[] getFontColor() {
		return fontColor;
	}

	public IFontFactory getFontFactory() {
		return fontFactory;
	}

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	public String getFontName() {
		return fontName;
	}

	public Float getFontSize() {
		return fontSize;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	/**
	 * Apply the settings to the default appearance of <code>field</code>; a font that is not
	 * available keeps the field's font.
	 */
	public void initField(PDAcroFormField field) {
		PDFont font = createFont();
		if (font != null) {
			field.setDefaultAppearanceFont(font);
		}
		if (getFontSize() != null) {
			field.setDefaultAppearanceFontSize(getFontSize().floatValue());
		}
		if (getFontColor() != null) {
			field.setDefaultAppearanceFontColor(getFontColor());
		}
	}

	/**
	 * The effective text format: the settings of the receiver where present, else the values of
	 * <code>defaults</code> (which may be null).
	 */
	public ITextFormatProvider resolve(final ITextFormatProvider defaults) {
		// The factory is asked again on every call, and each font it returns is marked dedicated.
		PDFont tempFont = createFont();
		if (tempFont == null && defaults != null) {
			tempFont = defaults.getFont();
		}
		// With neither an own size nor defaults, the size is 0.
		float tempSize = 0;
		if (getFontSize() != null) {
			tempSize = getFontSize().floatValue();
		} else if (defaults != null) {
			tempSize = defaults.getFontSize();
		}
		float[] tempColor = getFontColor();
		if (tempColor == null && defaults != null) {
			tempColor = defaults.getFontColor();
		}
		// The values are fixed now: later setters on the receiver or changes to defaults do not
		// reach the returned provider, though the receiver's color array is handed on as is.
		final PDFont font = tempFont;
		final float size = tempSize;
		final float[] color = tempColor;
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
				return size;
			}
		};
	}

	public void setFontColor(float[] fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontFactory(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	public void setFontFamilyName(String fontFamilyName) {
		this.fontFamilyName = fontFamilyName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}
}
