package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A button field (/FT /Btn): push button, check box or radio button group.
 */
public class PDAFButtonField extends PDAcroFormField {

	/** The export values of the button states. */
	public static final COSName DK_Opt = COSName.constant("Opt"); //$NON-NLS-1$

	public static final MetaClass<PDAFButtonField> META = new MetaClass<>(PDAFButtonField.class);

	protected PDAFButtonField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// With /FT /Btn a new field resolves to this class when read back.
		cosSetField(DK_FT, CN_FT_Btn);
	}

	/**
	 * <code>true</code> for a check box (neither radio nor push button).
	 */
	public boolean isCheckbox() {
		// The flags may be inherited from an ancestor field; a button with neither bit set counts
		// as a check box.
		AcroFormFieldFlags flags = getFieldFlags();
		return !flags.isRadio() && !flags.isPushbutton();
	}

	public boolean isPushbutton() {
		return getFieldFlags().isPushbutton();
	}

	public boolean isRadio() {
		return getFieldFlags().isRadio();
	}
}
