package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.IAdditionalActionSupport;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionResetForm;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Triggers the actions of documents, pages and annotations.
 * <p>
 * The action for a trigger is looked up and executed as far as this library can do so without a
 * viewer: "ResetForm" actions reset the form fields. Other action types (JavaScript, GoTo,
 * SubmitForm, ...) are found but not executed; the returned {@link TriggerEvent} tells whether
 * anything was executed. A trigger without action answers null.
 */
public class ActionTools {

	private static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	private static final COSName DK_Flags = COSName.constant("Flags"); //$NON-NLS-1$

	public static TriggerEvent annotationTriggerMouseDown(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_D);
	}

	public static TriggerEvent annotationTriggerMouseEnter(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_E);
	}

	public static TriggerEvent annotationTriggerMouseExit(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_X);
	}

	/**
	 * Mouse up runs the additional action /U, or else the annotation's own action (/A).
	 */
	public static TriggerEvent annotationTriggerMouseUp(PDAnnotation annotation) {
		TriggerEvent event = trigger(annotation, PDAdditionalActions.CN_trigger_U);
		// The annotation's own /A runs only when no /U action exists at all, not when /U exists
		// but was not executed.
		if (event == null && annotation.getAction() != null) {
			event = execute(annotation, PDAdditionalActions.CN_trigger_U, annotation.getAction(),
					annotation.getDoc());
		}
		return event;
	}

	public static TriggerEvent annotationTriggerPageClose(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_PC);
	}

	public static TriggerEvent annotationTriggerPageInvisible(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_PI);
	}

	public static TriggerEvent annotationTriggerPageOpen(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_PO);
	}

	public static TriggerEvent annotationTriggerPageVisible(PDAnnotation annotation) {
		return trigger(annotation, PDAdditionalActions.CN_trigger_PV);
	}

	/**
	 * Process the document level modules (the named scripts) once after loading. Scripts need a
	 * script environment, which this library does not provide, so nothing is run.
	 */
	public static void documentProcessModules(PDDocument doc) {
		// no script environment
	}

	/**
	 * The trigger "will close" (/WC).
	 */
	public static TriggerEvent documentTriggerClose(PDDocument doc) {
		return trigger(doc, doc.getAdditionalActions(), PDAdditionalActions.CN_trigger_WC, doc);
	}

	/**
	 * The trigger "did save" (/DS).
	 */
	public static TriggerEvent documentTriggerDidSave(PDDocument doc) {
		return trigger(doc, doc.getAdditionalActions(), PDAdditionalActions.CN_trigger_DS, doc);
	}

	/**
	 * The document open action (/OpenAction), when it is an action and not a destination.
	 */
	public static TriggerEvent documentTriggerOpen(PDDocument doc) {
		PDAction action = doc.getOpenAction();
		if (action == null) {
			return null;
		}
		// The open action carries no trigger name, so the event's trigger is null here.
		return execute(doc, null, action, doc);
	}

	/**
	 * The trigger "will save" (/WS).
	 */
	public static TriggerEvent documentTriggerWillSave(PDDocument doc) {
		return trigger(doc, doc.getAdditionalActions(), PDAdditionalActions.CN_trigger_WS, doc);
	}

	/**
	 * Execute <code>action</code> and its chain (/Next); each action is run once.
	 */
	protected static TriggerEvent execute(Object target, COSName trigger, PDAction action,
			PDDocument doc) {
		// The event always holds the first action; executed becomes true when any action of the
		// chain ran.
		TriggerEvent event = new TriggerEvent(target, trigger, action);
		List<PDAction> todo = new ArrayList<>();
		todo.add(action);
		Set<COSObject> done = new HashSet<>();
		while (!todo.isEmpty()) {
			// Taking from the front keeps the order: the action first, then its /Next entries in
			// array order.
			PDAction current = todo.remove(0);
			// Null entries are skipped; the set is keyed by the COS object, so a /Next loop or an
			// action shared in the chain runs only once.
			if (current == null || !done.add(current.cosGetObject())) {
				continue;
			}
			if (executeAction(current, doc)) {
				event.setExecuted(true);
			}
			List<PDAction> next = current.getNext();
			if (next != null) {
				todo.addAll(next);
			}
		}
		return event;
	}

	/**
	 * Execute a single action; true when it was executed.
	 */
	protected static boolean executeAction(PDAction action, PDDocument doc) {
		// Only ResetForm is executed; every other type reports false, which leaves the event
		// unexecuted.
		if (PDActionResetForm.CN_ActionType_ResetForm.equals(action.cosGetActionType())) {
			return resetForm(action, doc);
		}
		return false;
	}

	public static TriggerEvent pageTriggerClose(PDPage page) {
		return trigger(page, page.getAdditionalActions(), PDAdditionalActions.CN_trigger_C, page.getDoc());
	}

	public static TriggerEvent pageTriggerOpen(PDPage page) {
		return trigger(page, page.getAdditionalActions(), PDAdditionalActions.CN_trigger_O, page.getDoc());
	}

	/**
	 * Reset the fields named by the action (all fields when none are named, or all but the named
	 * ones when bit 1 of /Flags is set) to their default values.
	 */
	protected static boolean resetForm(PDAction action, PDDocument doc) {
		// Without a document or an AcroForm there is nothing to reset, which reports false.
		if (doc == null || doc.getAcroForm() == null) {
			return false;
		}
		PDAcroForm form = doc.getAcroForm();
		Set<String> names = new HashSet<>();
		COSObject fields = action.cosGetField(DK_Fields);
		COSArray fieldArray = fields == null ? null : fields.asArray();
		if (fieldArray != null) {
			for (Iterator it = fieldArray.iterator(); it.hasNext();) {
				COSObject entry = (COSObject) it.next();
				// /Fields entries may be field dictionaries, matched by their qualified name, or
				// text strings naming fields directly.
				if (entry.asDictionary() != null) {
					PDAcroFormField field = PDAcroFormField.META.createFromCos(entry);
					names.add(field.getQualifiedName());
				} else {
					names.add(entry.stringValue());
				}
			}
		}
		COSObject flags = action.cosGetField(DK_Flags);
		// Only bit 1 of /Flags is tested: /Flags 1 or 3 excludes the named fields, /Flags 2 or a
		// missing entry includes them.
		boolean exclude = flags != null && flags.asNumber() != null && (flags.asNumber().intValue() & 1) != 0;
		boolean any = false;
		for (PDAcroFormField field : terminalFields(form.getFields(), new ArrayList<>())) {
			boolean named = names.contains(field.getQualifiedName());
			// An empty name set resets every field whatever the flag; otherwise a field is reset
			// when its being named differs from the exclude flag.
			if (names.isEmpty() || named != exclude) {
				// The field gets a shallow copy of its /DV rather than the /DV object itself; a
				// field without default gets its value cleared. Appearances are not rebuilt here.
				field.cosSetValue(field.cosGetDefaultValue() == null ? null : field.cosGetDefaultValue().copyShallow());
				any = true;
			}
		}
		// False when no terminal field matched, e.g. all fields excluded or a form without fields.
		return any;
	}

	protected static List<PDAcroFormField> terminalFields(List<PDAcroFormField> fields,
			List<PDAcroFormField> result) {
		// A null kids list ends the recursion; the accumulator is returned so calls can be
		// chained.
		if (fields == null) {
			return result;
		}
		for (PDAcroFormField field : fields) {
			if (field.isTerminal()) {
				result.add(field);
			} else {
				// Non-terminal fields are descended depth first, so only leaves end up in the
				// result.
				terminalFields(field.getKids(), result);
			}
		}
		return result;
	}

	protected static TriggerEvent trigger(Object target, PDAdditionalActions actions, COSName trigger,
			PDDocument doc) {
		// Null means no action for the trigger, as opposed to an event that was found but not
		// executed.
		if (actions == null) {
			return null;
		}
		PDAction action = actions.getAction(trigger);
		if (action == null) {
			return null;
		}
		return execute(target, trigger, action, doc);
	}

	/**
	 * Trigger on an annotation; a widget also triggers the additional actions of its field.
	 */
	protected static TriggerEvent trigger(PDAnnotation annotation, COSName trigger) {
		TriggerEvent event = trigger(annotation, annotation.getAdditionalActions(), trigger,
				annotation.getDoc());
		// The field's actions are consulted only when the widget itself had none for this trigger.
		if (event == null && annotation.isWidgetAnnotation()) {
			PDAcroFormField field = ((PDWidgetAnnotation) annotation).getAcroFormField();
			// When field and widget share one dictionary, their actions are the same and were
			// already checked; a null field fails the instanceof test.
			if (field instanceof IAdditionalActionSupport && field.cosGetObject() != annotation.cosGetObject()) {
				event = trigger(annotation, field.getAdditionalActions(), trigger, annotation.getDoc());
			}
		}
		return event;
	}

	private ActionTools() {
		// tools
	}
}
