package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A SubmitForm action (/S /SubmitForm).
 */
public class PDActionSubmitForm extends PDAction {

	/** Creates SubmitForm actions. */
	public static final MetaClass<PDActionSubmitForm> META = new MetaClass<PDActionSubmitForm>(PDActionSubmitForm.class);

	public static final COSName CN_ActionType_SubmitForm = COSName.constant("SubmitForm"); //$NON-NLS-1$

	protected PDActionSubmitForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// A new instance gets /S /SubmitForm; PDAction.classFor maps existing dictionaries with
		// this type here.
		return CN_ActionType_SubmitForm;
	}
}
