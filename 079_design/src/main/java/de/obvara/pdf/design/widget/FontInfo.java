/*
 * Holds optional default-appearance font settings (name, size, color) and writes into a form field
 * only those that are set. Settings left null do not change the field's current values.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAcroFormField;

public class FontInfo {
	private IFontFactory fontFactory;

	private String fontName;

	private Float fontSize;

	/**
	 * Color components are kept as the caller's array, so later changes to that array show here.
	 */
	private float[] fontColor;

	public FontInfo() {
		// The factory is looked up once per instance with a null key.
		fontFactory = FontOutlet.get().lookupFontFactory(null);
	}

	public float[] getFontColor() {
		return fontColor;
	}

	public String getFontName() {
		return fontName;
	}

	public Float getFontSize() {
		return fontSize;
	}

	/**
	 * The name is resolved by a font query through the factory, and the font is marked dedicated
	 * before it becomes the field's default appearance font. A lookup failure skips only the font
	 * and still applies size and color.
	 */
	public void initField(PDAcroFormField acroFormField) {
		if (getFontName() != null) {
			FontQuery query = new FontQuery(getFontName());
			try {
				PDFont font = fontFactory.getFont(query);
				SubsetFontTools.setDedicated(font, true);
				acroFormField.setDefaultAppearanceFont(font);
			} catch (FontFactoryException e) {
				// font not available, keep the default appearance font
			}
		}
		if (getFontSize() != null) {
			acroFormField.setDefaultAppearanceFontSize(getFontSize());
		}
		if (getFontColor() != null) {
			acroFormField.setDefaultAppearanceFontColor(getFontColor());
		}
	}

	public void setFontColor(float[] fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}

}
