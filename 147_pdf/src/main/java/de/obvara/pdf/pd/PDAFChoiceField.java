package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A choice field (/FT /Ch): list box or combo box.
 */
public class PDAFChoiceField extends PDAcroFormField {

	/** The options. */
	public static final COSName DK_Opt = COSName.constant("Opt"); //$NON-NLS-1$

	/** The top index (first visible option of a list box). */
	public static final COSName DK_TI = COSName.constant("TI"); //$NON-NLS-1$

	/** The indices of the selected options. */
	public static final COSName DK_I = COSName.constant("I"); //$NON-NLS-1$

	public static final MetaClass<PDAFChoiceField> META = new MetaClass<>(PDAFChoiceField.class);

	protected PDAFChoiceField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// With /FT /Ch a new field resolves to this class when read back.
		cosSetField(DK_FT, CN_FT_Ch);
	}

	/**
	 * Without the Combo flag the field is a list box.
	 */
	public boolean isCombo() {
		return getFieldFlags().isCombo();
	}
}
