package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A ResetForm action (/S /ResetForm).
 */
public class PDActionResetForm extends PDAction {

	/** Creates ResetForm actions. */
	public static final MetaClass<PDActionResetForm> META = new MetaClass<PDActionResetForm>(PDActionResetForm.class);

	public static final COSName CN_ActionType_ResetForm = COSName.constant("ResetForm"); //$NON-NLS-1$

	protected PDActionResetForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// A new instance gets /S /ResetForm; PDAction.classFor maps existing dictionaries with
		// this type here.
		return CN_ActionType_ResetForm;
	}
}
