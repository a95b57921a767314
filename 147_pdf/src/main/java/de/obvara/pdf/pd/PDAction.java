package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An action dictionary (/Type /Action); the action type is in /S, follow-up
 * actions in /Next.
 */
public abstract class PDAction extends PDObject {

	/** Creates the action class fitting /S. */
	public static final MetaClass<PDAction> META = new MetaClass<PDAction>(PDAction.class) {
		@Override
		protected Class<? extends PDAction> doResolveClass(COSObject object) {
			// Anything but a dictionary resolves to no class, so no action is created for it.
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			return PDAction.classFor(dict.get(DK_S).asName());
		}
	};

	public static final COSName CN_Type_Action = COSName.constant("Action"); //$NON-NLS-1$

	public static final COSName DK_Type = PDObject.DK_Type;

	public static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	public static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	static Class<? extends PDAction> classFor(COSName type) {
		// A missing or unlisted /S yields PDActionAny, so every action dictionary gets some class.
		if (PDActionGoTo.CN_ActionType_GoTo.equals(type)) {
			return PDActionGoTo.class;
		}
		if (PDActionJavaScript.CN_ActionType_JavaScript.equals(type)) {
			return PDActionJavaScript.class;
		}
		if (PDActionResetForm.CN_ActionType_ResetForm.equals(type)) {
			return PDActionResetForm.class;
		}
		if (PDActionSubmitForm.CN_ActionType_SubmitForm.equals(type)) {
			return PDActionSubmitForm.class;
		}
		return PDActionAny.class;
	}

	protected PDAction(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Action;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// /S is written only when the class names a type; a new PDActionAny is left without /S.
		COSName actionType = cosGetExpectedActionType();
		if (actionType != null) {
			cosSetField(DK_S, actionType);
		}
	}

	/**
	 * The /S a new action of this class gets.
	 *
	 * @return the action type
	 */
	protected COSName cosGetExpectedActionType() {
		return null;
	}

	/**
	 * The action type (/S).
	 *
	 * @return the type
	 */
	public COSName cosGetActionType() {
		return cosGetField(DK_S).asName();
	}

	/**
	 * The follow-up actions (a new list; empty if there are none).
	 *
	 * @return the next actions
	 */
	public List<PDAction> getNext() {
		List<PDAction> result = new ArrayList<PDAction>();
		COSObject next = cosGetField(DK_Next);
		// /Next may hold a single action dictionary or an array of them; both forms are read.
		COSArray array = next.asArray();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				PDAction action = META.createFromCos(array.get(i));
				if (action != null) {
					result.add(action);
				}
			}
		} else {
			PDAction action = META.createFromCos(next);
			if (action != null) {
				result.add(action);
			}
		}
		return result;
	}

	/**
	 * Appends a follow-up action.
	 *
	 * @param action the action
	 */
	public void addNext(PDAction action) {
		COSObject next = cosGetField(DK_Next);
		COSArray array = next.asArray();
		// A single /Next dictionary is turned into an array with that action kept first, so the
		// order of follow-up actions is preserved. A /Next value that is not a dictionary is
		// dropped.
		if (array == null) {
			array = COSArray.create();
			if (next.asDictionary() != null) {
				array.add(next);
			}
			cosSetField(DK_Next, array);
		}
		array.add(action.cosGetObject());
	}

	/**
	 * Unlinks the follow-up action (and all chained after it).
	 *
	 * @param action the action
	 */
	public void removeNext(PDAction action) {
		COSObject next = cosGetField(DK_Next);
		COSArray array = next.asArray();
		if (array == null) {
			if (next.dereference() == action.cosGetObject()) {
				cosRemoveField(DK_Next);
			}
			return;
		}
		// Every occurrence is removed, iterating backwards so the indices stay valid; an emptied
		// array removes /Next entirely.
		for (int i = array.size() - 1; i >= 0; i--) {
			if (array.get(i).dereference() == action.cosGetObject()) {
				array.remove(i);
			}
		}
		if (array.size() == 0) {
			cosRemoveField(DK_Next);
		}
	}
}
