package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The appearance dictionary of an annotation (/AP): the normal (/N), rollover (/R) and down (/D)
 * appearances, each a form XObject or a dictionary of form XObjects by appearance state.
 */
public class PDAppearance extends PDObject {

	/** The normal appearance. */
	public static final COSName DK_N = COSName.constant("N"); //$NON-NLS-1$

	/** The rollover appearance. */
	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	/** The down appearance. */
	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	public static final MetaClass<PDAppearance> META = new MetaClass<>(PDAppearance.class);

	protected PDAppearance(COSObject object) {
		super(object);
	}

	/**
	 * The appearance dictionary is not an indirect object of its own.
	 */
	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	/**
	 * The form of the appearance <code>key</code> (N, R or D) for <code>state</code>; when the
	 * entry is a single form the state is ignored. Rollover and down fall back to the normal
	 * appearance. Null if there is none.
	 */
	public PDForm getAppearance(COSName key, COSName state) {
		COSObject entry = cosGetField(key);
		// Only R and D fall back to N; a missing N stays missing and gives null below.
		if (entry.isNull() && !DK_N.equals(key)) {
			entry = cosGetField(DK_N);
		}
		// A single stream serves every state, so the state is not looked at.
		if (entry.asStream() != null) {
			return PDForm.META.createFromCos(entry);
		}
		COSDictionary states = entry.asDictionary();
		// A state dictionary needs a state to pick from; without one the result is null, not some
		// entry.
		if (states == null || state == null) {
			return null;
		}
		return PDForm.META.createFromCos(states.get(state));
	}

	/**
	 * All forms of this appearance (normal, rollover and down, all states).
	 */
	public List<PDForm> getForms() {
		List<PDForm> result = new ArrayList<PDForm>();
		// Nothing is deduplicated: a form reached through two keys or states is listed twice.
		for (COSName key : new COSName[] { DK_N, DK_R, DK_D }) {
			COSObject entry = cosGetField(key);
			if (entry.asStream() != null) {
				addForm(result, entry);
			} else if (entry.asDictionary() != null) {
				for (COSObject value : entry.asDictionary().values()) {
					addForm(result, value);
				}
			}
		}
		return result;
	}

	private void addForm(List<PDForm> forms, COSObject object) {
		// Entries that are not forms are skipped.
		PDForm form = PDForm.META.createFromCos(object);
		if (form != null) {
			forms.add(form);
		}
	}

	/**
	 * The normal appearance for <code>state</code>, or null.
	 */
	public PDForm getNormalAppearance(COSName state) {
		return getAppearance(DK_N, state);
	}

	/**
	 * <code>true</code> if there is a normal appearance.
	 */
	public boolean isDefined() {
		COSObject normal = cosGetField(DK_N);
		// A state dictionary counts as defined even when it is empty.
		return normal.asStream() != null || normal.asDictionary() != null;
	}

	/**
	 * Set the form of the appearance <code>key</code>: with a <code>state</code> in the state
	 * dictionary, else as the single form. A null form removes the entry.
	 */
	public void setAppearance(COSName key, COSName state, PDForm form) {
		COSObject cosForm = form == null ? null : form.cosGetObject();
		// Without a state the form replaces the whole entry, including any state dictionary there.
		if (state == null) {
			cosSetField(key, cosForm);
			return;
		}
		COSObject entry = cosGetField(key);
		// A single stream counts as no state dictionary. It is replaced by a new dictionary that
		// holds only this state, so the single form is dropped.
		COSDictionary states = entry.asStream() == null ? entry.asDictionary() : null;
		if (states == null) {
			// Removing from a missing state dictionary does nothing; no empty dictionary is
			// created.
			if (cosForm == null) {
				return;
			}
			states = COSDictionary.create();
			cosSetField(key, states);
		}
		if (cosForm == null) {
			// Removing the last state leaves an empty dictionary, which isDefined still counts for
			// N.
			states.remove(state);
		} else {
			states.put(state, cosForm);
		}
	}

	public void setNormalAppearance(COSName state, PDForm form) {
		setAppearance(DK_N, state, form);
	}
}
