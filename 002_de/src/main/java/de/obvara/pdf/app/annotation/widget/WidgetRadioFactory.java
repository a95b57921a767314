/*
 * Builds radio-button widgets on top of the shared widget steps in WidgetSubFactory. It registers
 * a ZapfDingbats font under the name ZaDb in the form's default resources and marks the field as a
 * radio button that cannot be toggled off. The field starts in the Off state, and normal and down
 * appearances are requested for both the Off and "1" states. The remaining overrides supply the
 * ZaDb default appearance string, a black one-point border, the button field type and a localized
 * name prefix.
 */
package de.obvara.pdf.app.annotation.widget;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.message.IMessageBundle;

import java.util.Map;

public class WidgetRadioFactory extends WidgetSubFactory {
	/**
	 * Selects the ZaDb resource at font size 0 with gray level 0, which is black. In a PDF default
	 * appearance, size 0 means the text is sized automatically.
	 */
	private static final byte[] DefaultAppearanceString = "/ZaDb 0 Tf 0 g".getBytes(); //$NON-NLS-1$

	/**
	 * Resource key that must match the font name used in the appearance string above.
	 */
	private static final COSName fontName = COSName.constant("ZaDb"); //$NON-NLS-1$

	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void checkDefaultResources(PDAcroForm acroForm) {
		PDResources dr = acroForm.getDefaultResources();
		if (dr == null) {
			dr = PDResources.META.createNew();
			acroForm.setDefaultResources(dr);
		}
		// A font is added only when nothing is registered under ZaDb, so an existing ZaDb entry in
		// the default resources is left as it is.
		if (dr.getFontResource(fontName) == null) {
			PDFont font = PDFontTools.getFont(acroForm.getDoc(), dr,
					COSName.create(PDFontType1.FONT_ZapfDingbats));
			dr.addFontResource(fontName, font);
		}
	}

	@Override
	protected void createWidgetAnnotationState(PDPage page,
			PDWidgetAnnotation annotation, CDSRectangle bBox, Map args) {
		// The base step builds the default appearance from args before the radio-specific flags
		// and states are applied.
		super.createWidgetAnnotationState(page, annotation, bBox, args);
		AcroFormFieldFlags fieldFlags = annotation.getAcroFormField()
				.getFieldFlags();
		fieldFlags.setRadio(true);
		// NoToggleToOff stops a click on the selected button from leaving every button in the
		// group off.
		fieldFlags.setNoToggleToOff(true);
		annotation.setAppearanceState(COSName.create("Off")); //$NON-NLS-1$
		// The field value "Off" on the logical root matches the appearance state set above, so the
		// button starts unselected.
		annotation.getAcroFormField().getLogicalRoot().setValueString("Off"); //$NON-NLS-1$
		// The appearance is fetched and then set back on the annotation before any per-state
		// entries are requested from it.
		PDAppearance appearance = PDAnnotationTools.getAppearance(annotation);
		annotation.setAppearance(appearance);
		PDAppearanceTools.getNormalAppearance(appearance, COSName
				.create("Off")); //$NON-NLS-1$
		// "1" is used as the on-state name, so the field value becomes "1" when this button is
		// chosen.
		PDAppearanceTools.getNormalAppearance(appearance, COSName.create("1")); //$NON-NLS-1$
		PDAppearanceTools.getDownAppearance(appearance, COSName.create("Off")); //$NON-NLS-1$
		PDAppearanceTools.getDownAppearance(appearance, COSName.create("1")); //$NON-NLS-1$
	}

	@Override
	protected byte[] getDefaultAppearanceString() {
		return DefaultAppearanceString;
	}

	@Override
	protected float[] getDefaultBorderColor() {
		// RGB black, used when the background arguments give no border color.
		return new float[] { 0, 0, 0 };
	}

	@Override
	protected float getDefaultBorderWidth() {
		return 1;
	}

	@Override
	protected COSName getFieldType() {
		return PDAcroFormField.CN_FT_Btn;
	}

	@Override
	protected String getNamePrefix() {
		return Msg.getString("WidgetRadioFactory.namePrefix", new Object[] {}); //$NON-NLS-1$
	}
}
