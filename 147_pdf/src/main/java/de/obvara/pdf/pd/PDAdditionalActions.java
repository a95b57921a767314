package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An additional actions dictionary (/AA): actions by trigger event.
 */
public class PDAdditionalActions extends PDObject {

	/** Creates additional actions dictionaries. */
	public static final MetaClass<PDAdditionalActions> META = new MetaClass<PDAdditionalActions>(
			PDAdditionalActions.class) {
		@Override
		protected Class<? extends PDAdditionalActions> doResolveClass(COSObject object) {
			// Any dictionary is accepted; no /Type or key set is checked.
			return object.asDictionary() == null ? null : PDAdditionalActions.class;
		}
	};

	/** annotation: cursor enters */
	public static final COSName CN_trigger_E = COSName.constant("E"); //$NON-NLS-1$

	/** annotation: cursor exits */
	public static final COSName CN_trigger_X = COSName.constant("X"); //$NON-NLS-1$

	/** annotation: mouse down */
	public static final COSName CN_trigger_D = COSName.constant("D"); //$NON-NLS-1$

	/** annotation: mouse up */
	public static final COSName CN_trigger_U = COSName.constant("U"); //$NON-NLS-1$

	/** annotation: focus */
	public static final COSName CN_trigger_Fo = COSName.constant("Fo"); //$NON-NLS-1$

	/** annotation: blur */
	public static final COSName CN_trigger_Bl = COSName.constant("Bl"); //$NON-NLS-1$

	/** annotation: page open */
	public static final COSName CN_trigger_PO = COSName.constant("PO"); //$NON-NLS-1$

	/** annotation: page close */
	public static final COSName CN_trigger_PC = COSName.constant("PC"); //$NON-NLS-1$

	/** annotation: page visible */
	public static final COSName CN_trigger_PV = COSName.constant("PV"); //$NON-NLS-1$

	/** annotation: page invisible */
	public static final COSName CN_trigger_PI = COSName.constant("PI"); //$NON-NLS-1$

	/** page: open */
	public static final COSName CN_trigger_O = COSName.constant("O"); //$NON-NLS-1$

	/** page: close */
	public static final COSName CN_trigger_C = COSName.constant("C"); //$NON-NLS-1$

	/** field: keystroke */
	public static final COSName CN_trigger_K = COSName.constant("K"); //$NON-NLS-1$

	/** field: format */
	public static final COSName CN_trigger_F = COSName.constant("F"); //$NON-NLS-1$

	/** field: validate */
	public static final COSName CN_trigger_V = COSName.constant("V"); //$NON-NLS-1$

	/** document: will close */
	public static final COSName CN_trigger_WC = COSName.constant("WC"); //$NON-NLS-1$

	/** document: will save */
	public static final COSName CN_trigger_WS = COSName.constant("WS"); //$NON-NLS-1$

	/** document: did save */
	public static final COSName CN_trigger_DS = COSName.constant("DS"); //$NON-NLS-1$

	/** document: will print */
	public static final COSName CN_trigger_WP = COSName.constant("WP"); //$NON-NLS-1$

	/** document: did print */
	public static final COSName CN_trigger_DP = COSName.constant("DP"); //$NON-NLS-1$

	protected PDAdditionalActions(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		// This dictionary is reported as direct rather than as an indirect object of its own.
		return false;
	}

	/**
	 * The action for trigger, or null.
	 *
	 * @param trigger the trigger
	 * @return the action
	 */
	public PDAction getAction(COSName trigger) {
		return PDAction.META.createFromCos(cosGetField(trigger));
	}

	/**
	 * Sets the action for trigger (null removes it).
	 *
	 * @param trigger the trigger
	 * @param action the action
	 */
	public void setAction(COSName trigger, PDAction action) {
		cosSetField(trigger, action == null ? null : action.cosGetObject());
	}

	/**
	 * Adds action for trigger: the first becomes the action, further ones
	 * are chained as next actions.
	 *
	 * @param trigger the trigger
	 * @param action the action
	 */
	public void addAction(COSName trigger, PDAction action) {
		// The first action for a trigger is stored directly; later ones are appended to that
		// action's /Next, so they run in the order they were added. A value that is not an action
		// counts as absent and is replaced.
		PDAction existing = getAction(trigger);
		if (existing == null) {
			setAction(trigger, action);
		} else {
			existing.addNext(action);
		}
	}

	/**
	 * Removes the action for trigger.
	 *
	 * @param trigger the trigger
	 */
	public void clearAction(COSName trigger) {
		// Only the key is removed; actions chained through /Next go with the removed action.
		cosRemoveField(trigger);
	}

	/**
	 * Same as {@link #clearAction(COSName)}.
	 *
	 * @param trigger the trigger
	 */
	public void remove(COSName trigger) {
		clearAction(trigger);
	}

	/**
	 * All actions of this dictionary.
	 *
	 * @return the actions
	 */
	public List<PDAction> getActions() {
		List<PDAction> result = new ArrayList<PDAction>();
		// The order follows the dictionary's key order; values that are not actions are skipped.
		for (Object key : cosGetDict().keySet()) {
			PDAction action = getAction((COSName) key);
			if (action != null) {
				result.add(action);
			}
		}
		return result;
	}
}
